/*
 * Searches operators by name a page at a time. A query becomes a regex that finds the text
 * anywhere in a name; repeated calls with the same query resume one shared iterator, while a new
 * query or cleanIterator restarts from the first operator.
 */
package com.vallavik.notebook.android2.complexTypes;

import com.vallavik.notebook.android2.serialisation.vallavikResponse.GroupOp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Dictionary 
{
    private List<GroupOp> operators;
    private String lastString;
    private Iterator<GroupOp> iter;
    private String mask;

    public Dictionary(List<GroupOp> list)
    {
        this.operators = list;
    }
    
    public void cleanIterator()
    {
    	this.lastString = null;
    }
    
    public List<GroupOp> getNextList(String inputString, int size)
    {
        // With size 10 and 25 matches, three calls return 10, 10 and 5 operators and the fourth
        // returns null.
        if ((lastString == null) || ((lastString != null) && (!inputString.equals(lastString))))
        {
            this.iter = operators.iterator();
            lastString = inputString;
            formMask(inputString);
        }
        List<GroupOp> ret = new ArrayList<GroupOp>();
        while (this.iter.hasNext() && (ret.size() < size))
        {
            GroupOp op = this.iter.next();
            if (op.getName().matches(mask)){
                ret.add(op);
            }
        }
        if (ret.size() == 0)
            ret = null;
        return ret;
    }

    
    private void formMask(String inputString)
    {
        String[] s = inputString.split("");
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<s.length; i++)
        {
            if ((s[i] != null)){
                // Latin and Cyrillic letters, digits and space go in as is; other characters are
                // escaped in a class, so "a.b" becomes ".*a[\.]b.*" and the dot matches only a
                // dot.
                if (s[i].matches("[0-9A-Za-zА-Яа-я ]"))
                    sb.append(s[i]);
                else
                    sb.append("[\\" + s[i] + "]" );
            }
                
        }
        // String.matches needs the whole name to match, hence ".*" on both sides.
        mask = ".*" + sb.toString() + ".*";
    }
}
