/*
 * Works out which pictures a group's list screen needs. It takes the operator list from the
 * frame's barcode list or from the group, loads the group when that list is empty, and publishes
 * the list to the frame. It then collects cache keys for the first ten operators and every
 * subgroup. The no-argument calculate uses the group on top of the frame's op-list pass, so that
 * stack must hold a group before the task runs.
 */
package com.vallavik.notebook.android2.complexTypes.pictureLoader;

import com.vallavik.notebook.android2.Frame.Frame;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheKey;
import com.vallavik.notebook.android2.ListViewAdapters.MemoryCacheObjectLib;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.Group;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOrOp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpListAsyncTask extends PreExecuteAtLoad {

	private static final long serialVersionUID = -4273018889727623066L;
	public OpListAsyncTask(Frame frame) {
		this.frame=frame;
		this.barCodes=false;
	}
	public OpListAsyncTask(Frame frame,boolean barCodes) {
		this(frame);
		this.barCodes=barCodes;	
	}
	Frame frame;
	private boolean barCodes;
	public List<GroupOrOp> operators;
	public ResponsePicturesOrError calculate(Group group){
		if(barCodes){
			// Polls every 100 ms until the frame has a barcode list; wait releases the lock while
			// it sleeps, and any exception is only logged before polling goes on.
			while(frame.getBarCodes()==null){
				try{
					synchronized (this) {
						wait(100);
					}
				}
				catch(Exception e){
					frame.i(e);
				}
			}
			operators=frame.getBarCodes();
		}
		else{
			operators = group.getContent();
		}
		if(operators==null || operators.size()==0){
			frame.read(group.getId(), Group.class);
			Group g2 =frame.getGroups().getGroup(group.getId());
			operators =  g2.getContent();
			// Swaps the freshly loaded group in for the stale one on top of the pass, so the stack
			// holds the group with its content.
			if(frame.getOpListPass().peek().equals(group)){
				frame.getOpListPass().pop();
				frame.getOpListPass().add(g2);
			}
		}
		frame.setOperatorsForOpList(operators);
		pictOrError=new ResponsePicturesOrError();

		Set<MemoryCacheKey> pictToLoad =new HashSet<MemoryCacheKey> ();

		int j=0;
		for(int i=0;i<operators.size();i++){
			GroupOrOp go = operators.get(i);
			if(go instanceof GroupOp){
				// Only the first ten operators get a picture; e.g. fifteen operators and three
				// subgroups give ten operator keys and three group keys, while the later operators
				// fall through to the group check.
				if(j++<10){
					pictToLoad.add(new MemoryCacheKey(((GroupOp)go).getId(),MemoryCacheObjectLib.OPERATOR));
					continue;
				}
			}
			if(go instanceof Group) pictToLoad.add(new MemoryCacheKey(((Group)go).getId(),MemoryCacheObjectLib.GROUP));
		}
		pictOrError.setPict(pictToLoad);
		return pictOrError;
	}
	@Override
	protected ResponsePicturesOrError calculate() {
		return calculate(frame.getOpListPass().peek());
	}
	@Override
	public boolean needToCalculateEveryTime() {
		return true;
	}

}
