/*
 * Reformats an XML string so that each tag sits on its own line, indented with tabs by nesting
 * depth. hrXML marks every "><" boundary, splits on the marker, derives each piece's indent from
 * the piece before it, then adds tabs and joins the pieces with newlines.
 */
package com.vallavik.notebook.android2.Frame;

public class HrXML { // XML to indented XML
    public String hrXML( String in)
    {
        StringBuilder sb = new StringBuilder();
        int z=0;
        while(z!=-1)
        {
            try    {
                z=in.indexOf("><",z);
                if(z!=-1)
                {
                    // The search resumes at the inserted '>', which is now followed by the marker,
                    // so the same boundary is not matched again.
                    in=in.substring(0,z)+">,.!@<"+in.substring(z+2);
                }
            }
            catch(Exception e){
                e.printStackTrace();
                break;
            }
        }
        String[] sm=in.split(",.!@");
        int[] indent=new int[sm.length];

        // The first and last pieces are always printed without indentation.
        indent[0] = 0; indent[indent.length-1] = 0;
        boolean c1=false;
        for(int i=1; i<sm.length-1; i++)
        {
        	// A '<' after the start means the previous piece held text and its closing tag, as in
        	// "<b>x</b>", so that element is already closed.
        	if(sm[i-1].lastIndexOf('<')!=0) {
        		c1=true;
        	}
            final int c2=sm[i].lastIndexOf('<');
            
            // Example "<a><b>x</b></a>" splits into "<a>", "<b>x</b>" and "</a>"; the first piece
            // opens an element, so the second gets indent 1.
            if(!sm[i-1].startsWith("</") && !c1 && !sm[i-1].endsWith("/>")) {
            	if(!sm[i].startsWith("</")){
            		indent[i]=indent[i-1]+1;
            	}else {
            		indent[i]=indent[i-1];
            	}
            } else {
            	if(sm[i-1].startsWith("</") && sm[i].startsWith("</")) {
            		indent[i]=indent[i-1]-1;
            	}else if(sm[i-1].endsWith("/>") && sm[i].startsWith("</")) {
            		indent[i]=indent[i-1]-1;
            	}else if(c1 && sm[i].startsWith("</")) {
            		indent[i]=indent[i-1]-1;
            	} else {
            		indent[i]=indent[i-1];
            	}
            }
            c1=false;
        }
        for(int i=0; i<sm.length; i++)
        {
            for(int j=0; j<indent[i]; j++)
            {
                sm[i]="\t"+sm[i];
            }
        }
        for(int i=0; i<sm.length-1; i++)
        {
            sb.append(sm[i]+"\n");
        }
        sb.append(sm[sm.length-1]);
        return sb.toString();
    }
}
