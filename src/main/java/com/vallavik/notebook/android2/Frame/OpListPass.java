/*
 * Single shared stack of groups, created lazily with double-checked locking on a volatile field so
 * every thread sees a fully built instance.
 */
package com.vallavik.notebook.android2.Frame;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;

import java.io.Serializable;
import java.util.Stack;

//стек групп, пройденных в списке операторов
//у него ТОЛЬКО один экземляр(синглтон)
@SuppressWarnings("serial")
public class OpListPass implements Serializable{

	private Stack<Group> groups;
	private static volatile OpListPass instance;
	private static final long serialVersionUID = 1899667282529839610L;
	
	//для синглтона
	public static OpListPass getInstance() {
		OpListPass localInstance = instance;
		if (localInstance == null) {
			synchronized (OpListPass.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new OpListPass();
				}
			}
		}
		return localInstance;
	}
	
	private OpListPass() {
		clean();
	}
	
	public void add(Group groupId) {
		// Null groups and a group equal to the current top are ignored, so repeating the same
		// group adds no extra level.
		if((groups.isEmpty() || !groups.isEmpty() && groups.peek().equals(groupId) == false) && groupId != null) groups.add(groupId);
	}
	
	public Group peek() {
		return groups.isEmpty() ? null : groups.peek();
	}
	
	public Group pop() {
		return groups.isEmpty() ? null : groups.pop();
	}
	
	public void clean() {
		groups = new Stack<Group>();
	}
	
	/**
	 * True only when exactly one group is on the stack, not when it is empty.
	 */
	public boolean isRoot() {
		return groups.size() == 1;
	}
}
