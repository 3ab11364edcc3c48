package com.vallavik.notebook.android2.Frame;

import android.app.Activity;

import com.vallavik.notebook.android2.ProgMenu;
import com.vallavik.notebook.android2.sysMethods.CleanPath;

import java.util.ArrayList;

//класс для хранения и обработки данных для перехода на предыдущие и т. д.
@SuppressWarnings("unused")
public class Path{
	
	private ArrayList<String> plist, eplist; // element's poll and environmental poll (remember first invoke and copy)
	boolean first;
	
	public Path() {
		plist = new ArrayList<String>();
		eplist = new ArrayList<String>();
		first = true;
	}

	//добавление очереди
	public void add(Activity activity) {
		
		CleanPath cp = new CleanPath(activity.getClass());
		String pel = cp.getClassname();
		if(peek().equals(pel) == false) {
			plist.add(pel);
		}
		if(activity instanceof ProgMenu) {
			if(first) {
				first = false;
				@SuppressWarnings("unchecked")
				ArrayList<String> t = (ArrayList<String>) plist.clone(); 
				eplist = t;
			} else {
				plist = new ArrayList<String>(eplist);
			}
		}
	}
	
	//верхний элемент без удаления
	public String peek() {
		String s = "";
		if(plist.size() > 0) {
			int l = plist.size() - 1;
			s = plist.get(l);
		}
		return s;
	}
	
	//элемент на n позиций ниже верхнего, без удаления
	public String peek(int n){
		String s = "";
		if(plist.size() > n) {
			int l = plist.size() - (1 + n);
			s = plist.get(l);
		} 
		return s;
	}
	
	//удвление очереди(переход на предыдущий уровень)
	public String poll() {
		String s = "";
		if(plist.size() > 0) {
			int l = plist.size() - 1;
			s = plist.get(l);
			plist.remove(l);
		}
		return s;
	}
	
	public int size() {
		return plist.size();
	}
}
