/*
 * Holds the parsed list of fillable fields and tracks which of them are shown as values are
 * entered. initialize reads one OperatorField per child start tag up to the closing fields tag. It
 * then builds varList, an index from each variable name used in a field's dependency expression to
 * the positions of the fields that use it, and flags fields whose id is such a name as related.
 * set(int, String) stores a field value and, through addVar, pushes it into the ParseDep of each
 * field that names it and recomputes the visible map for every field. clone copies the fields with
 * new map and set instances.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Класс содержит в себе все поля фреймов
 * который подлежат заполнению. 
 */
public class OperatorFields extends ResponseMessageBase implements Serializable, Cloneable
{

	private static final long serialVersionUID = -2666243711471647437L;
	/**
	 * Order matters here: the indexes stored in varList and visible are positions in this list.
	 */
	private ArrayList <OperatorField> fields = new ArrayList <OperatorField> (); 
	/**
	 * Current value of each field keyed by field id; a null or empty value removes the key instead
	 * of being stored.
	 */
	private HashMap <String, String> variables = new HashMap <String, String> ();
	/**
	 * Null until initialize builds it; e.g. if fields 0 and 2 both depend on "sum", it holds "sum"
	 * -> {0, 2}.
	 */
	private HashMap <String, Set <Integer>> varList;
	/**
	 * Visibility per field index; it stays null until the first addVar call, so getVisible returns
	 * null before any value is set.
	 */
	private HashMap <Integer, Boolean> visible;
	
	/**
	 * Linear scan comparing each field's id with fieldId, stopping at the first match.
	 */
	public boolean contain(String fieldId)
	{
		boolean b = false;
		
		for(int i=0; i<fields.size(); i++)
		{
			if(fields.get(i).getId().equals(fieldId))
			{
				b=true;
				break;
			}
		}
		
		return b;
	}
	
	/**
	 * Функция возвращающая копию OperatorFields
	 * 
	 * @return
	 */
	@Override
	public OperatorFields clone() 
	{
		// The copy gets a clone of each OperatorField rather than the same references.
		OperatorFields opfs = new OperatorFields();
		
		for( OperatorField of : fields )
		{
			opfs.getFields().add( of.clone() );
		}
		
		if( variables != null )
		{
			opfs.setVariables( new HashMap<String, String>() );
			Set< Map.Entry< String, String > > variableEntries = variables.entrySet();
			for( Map.Entry<String, String> entry : variableEntries )
			{
				opfs.getVariables().put( entry.getKey(), entry.getValue() );
			}
		}
		
		if( varList != null )
		{
			opfs.setVarList( new HashMap<String, Set<Integer>>() );
			Set< Map.Entry< String, Set< Integer > > > varListEntries = varList.entrySet();
			for( Map.Entry<String, Set<Integer>> entry : varListEntries )
			{
				// Each index set is copied, so adding to a set in one instance does not change the
				// other.
				opfs.getVarList().put( entry.getKey(), new HashSet<Integer>( entry.getValue() ) );
			}
		}
		
		if( visible != null )
		{
			opfs.setVisible( new HashMap< Integer, Boolean >( visible ) );
		}
		
		return opfs;
	}
		
	private HashMap<String, String> getVariables() 
	{
		return variables;
	}

	private void setVariables(HashMap<String, String> variables) 
	{
		this.variables = variables;
	}

	private HashMap<String, Set<Integer>> getVarList() 
	{
		return varList;
	}

	private void setVarList(HashMap<String, Set<Integer>> varList) 
	{
		this.varList = varList;
	}

	private void setVisible(HashMap<Integer, Boolean> visible) {
		this.visible = visible;
	}

	/**
	 * Only the field list feeds the hash, in line with equals, which also ignores variables,
	 * varList and visible.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fields == null) ? 0 : fields.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OperatorFields))
			return false;
		OperatorFields other = (OperatorFields) obj;
		if (fields == null) 
		{
			if (other.fields != null)
				return false;
		} 
		else 
		{
			if (fields == other.fields)
				return true;
			// other.fields fails this test only when it is null, which returns false; otherwise
			// elements are compared pairwise in order and both lists must end together.
			if (other.fields instanceof List) 
			{
		
				ListIterator e1 = fields.listIterator();
				ListIterator e2 = other.fields.listIterator();
				while (e1.hasNext() && e2.hasNext()) 
				{
					Object o1 = e1.next();
					Object o2 = e2.next();
					if (!(o1 == null ? o2 == null : o1.equals(o2)))
						return false;
				}
				return !(e1.hasNext() || e2.hasNext());
			}
			return false;
		}
		return true;
	}

	public ArrayList<OperatorField> getFields() 
	{
		return fields;
	}

	/**
	 * Чтение данных из <fields> </fields>
	 */
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException 
	{
		boolean cont = true;
		int eventType;
		
		if (debug) 
		{
			parser.print(getTag() + "|" + "start");
		}
		
		while (cont) 
		{

			// Any start tag met here is handed to a new OperatorField to read. End tags other than
			// fields are skipped, and reaching the end of the document before the closing tag
			// throws.
			eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) 
			{
				OperatorField opf = new OperatorField();
				opf.initialize(parser, debug);
				fields.add( opf );
			} 
			else if (eventType == XmlPullParser.END_TAG) 
			{
				if (parser.getName().equals("fields")) 
				{
					cont = false;
				}
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");

		}
		
		// Rebuilt on each initialize from the variable names of dependent fields only.
		varList = new HashMap<String, Set<Integer>>();
		for(int i=0 ; i<fields.size(); i++)
		{
			OperatorField field = fields.get(i);
			if(field.isDependent())
			{
				Iterator<String> it = field.getDep().getVarList().iterator();
				while(it.hasNext())
				{
					String var = it.next();
					if(varList.containsKey(var))
					{
						varList.get(var).add(i);
					}else
					{
						HashSet <Integer> indexes = new HashSet <Integer>();
						indexes.add(i);
						varList.put(var, indexes);
					}
				}
			}
		}
		
		// A field is related when some field's dependency names its id, so setting its value can
		// change visibility elsewhere.
		for(int i=0 ; i<fields.size(); i++)
		{
			OperatorField field = fields.get(i);
			String id =  field.getId();
			if( varList.containsKey(id) )
			{
				fields.get(i).setRelated(true);
			}
		}
		
		return this;
	}

	private void addVar(String var, String val) 
	{
		// Created here even when var is null or empty and the method then returns early.
		if( visible == null )
			visible = new HashMap<Integer, Boolean>();
		
		if(var == null || var.equals("") )
			return;
		
		// An empty value counts as unset: it is removed both here and from each dependency that
		// names it, so calc can report NOT_ENOUGH_VARS.
		if(val == null || val.equals(""))
		{
			variables.remove(var);
		}else
		{
			variables.put(var, val);
		}
		
		for(int i=0; i<fields.size(); i++)
		{
			OperatorField field = fields.get(i);

			if(field.getDep() != null && field.getDep().getVarList() != null)
			{
				if( field.getDep().getVarList().contains(var) )
				{
					if(val == null || val.equals(""))
					{
						field.getDep().getVariables().remove(var);
					}else
					{
						field.getDep().add(var, val);
					}
				}
				
				// Every field with a dependency is re-evaluated, not only those naming var. Any
				// result other than TRUE, including NOT_ENOUGH_VARS and CALC_ERROR, hides the
				// field.
				int calcResult = field.getDep().calc();
				if(calcResult == ParseDep.Type.TRUE)
				{
					visible.put(i, true);
				}else
				{
					visible.put(i, false);
				}
			}else
			{
				// Fields without a dependency or without its variable list are always shown.
				visible.put(i, true);
			}
		}
		
	}


	public String getTag() 
	{
		return "fields";
	}
	
	
	public int size() 
	{
		return fields.size();
	}

	public OperatorField get(int i) 
	{
		return fields.get(i);
	}
	
	/**
	 * Returns the first field with this id, or null when none matches.
	 */
	public OperatorField get(String id) 
	{
		for (OperatorField f : fields) 
		{
			if (f.getId().equals(id))
				return f;
		}
		
		return null;
	}

	public void set(int i, OperatorField field) 
	{
		fields.set(i, field);
	}
	
	/**
	 * Sets the value, then recomputes visibility using the field's id as the variable name.
	 */
	public void set(int i, String text)
	{
		fields.get(i).setValue(text);
		String id =  fields.get(i).getId();
		addVar(id, text);
	}

	public HashMap<Integer, Boolean> getVisible() 
	{
		return visible;
	}


}
