/*
 * Inflates a form block for one operator field. For list-type fields it fills the block with the
 * field's name, an optional comment and one radio button per enumeration entry. The caller's
 * listener is attached to the radio group, and the getters hand back the block to place on screen
 * and the group to read the choice from.
 */
package com.vallavik.notebook.android2.complexTypes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallavik.notebook.android2.R;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.OperatorField;

public class ViewEnum {
	private LinearLayout lv;
	private RadioGroup rg;
	public ViewEnum(OperatorField op,Activity activity,LinearLayout ll,RadioGroup.OnCheckedChangeListener occl) {
		LayoutInflater li=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lv=(LinearLayout)li.inflate(R.layout.opfillform_enum, null);
		
		// Only list fields get content; for any other type the block stays bare and getRadioGroup
		// returns null.
		if(op.getType()==OperatorField.Type.LIST){//enum
			
			TextView name = ((TextView)lv.findViewById(R.id.tv_opfillform_enum_name));
			name.setText(op.getName());
			TextView comment = ((TextView)lv.findViewById(R.id.tv_opfillform_enum_comment));
			if(op.getComment()!=null && !op.getComment().equals("")){
				comment.setText(op.getComment());
			}
			else comment.setVisibility(View.GONE);
			rg = (RadioGroup) lv.findViewById(R.id.rg_opfillform_enum);

			rg.setOnCheckedChangeListener(occl);
			RadioButton rb;
			boolean isCardList=false;
			boolean first=true;
			// For the field with id CARD each label also carries the entry's price, e.g. name X
			// and price 100 give "X (100 руб.)".
			if(op.getId().equals("CARD")) isCardList=true;
			
			for(int i=0;i<op.getEnumeration().size();i++){
				if(i!=0)first=false;
				rb=(RadioButton) li.inflate(R.layout.opfillform_enum_e, null);
				// The button's id is its index in the enumeration and its tag the entry's value,
				// so a checked id maps straight back to an entry.
				rb.setId(i);
			
				if(isCardList){
				rb.setText(op.getEnumeration().get(i).getName()+" ("+op.getEnumeration().get(i).getPrice()+" руб.)");
				}
				else{
					rb.setText(op.getEnumeration().get(i).getName());
				}
				rb.setTag(op.getEnumeration().get(i).getValue());
				// Preselects the entry matching the field's current value, or the first entry when
				// there is no value; a value that matches no entry leaves every button unchecked.
				if((first && op.getValue()==null) || op.getValue()!=null && op.getValue().equals(op.getEnumeration().get(i).getValue()))
					rb.setChecked(true);
				rg.addView(rb);
			}
			
		}
	}
	public LinearLayout getLv() {
		return lv;
	}
	public void setLv(LinearLayout lv) {
		this.lv = lv;
	}
	public RadioGroup getRadioGroup() {
		return rg;
	}
}
