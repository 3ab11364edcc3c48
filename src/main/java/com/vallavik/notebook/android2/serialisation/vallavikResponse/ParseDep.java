/*
 * Holds one dependency expression whose variables appear as names in braces, together with the
 * values supplied for them so far. The constructor collects the brace names into varList, and add
 * stores values. calc puts each value, in quotes, into the expression and evaluates it with the
 * gadberry Expression library, returning a Type code. Equality and hash depend only on the
 * expression text.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.gadberry.utility.expression.Expression;
import com.gadberry.utility.expression.InvalidExpressionException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Класс, который определяет зависимость полей
 */
public class ParseDep implements Serializable, Cloneable
{
	private static final long serialVersionUID = -6443655954992456504L;

	/**
	 * Класс-енум с типом результата условного выражения
	 *
	 */
	public class Type
	{
		public static final int ERROR = 0;
		public static final int TRUE = 1;
		public static final int FALSE = 2;
		public static final int NOT_ENOUGH_VARS = 3;
		public static final int CALC_ERROR = 5;
		
	}
	
	
	private String	dep;
	private HashMap<String, String> variables;
	private HashSet <String> varList;
	
	public String getDep()
	{
		return dep;
	}

	
	/**
	 * Функция возвращающая копию ParseDep
	 * 
	 * @return
	 */
	@Override
	public ParseDep clone() 
	{
		ParseDep pd = new ParseDep();
		
		pd.setDep( dep );
		pd.setVariables( new HashMap< String, String >( variables ) );
		pd.setVarList( new HashSet< String >( varList ) );
		
		return pd;
	}
	
	
	/**
	 * У данного конструктора доступ лишь из метода clone()
	 */
	private ParseDep()
	{
	}
	
	public ParseDep(String str) 
	{
		this.dep = str;
		this.variables = new HashMap<String, String>();
		this.varList = new HashSet<String>();
		
		int i = 0, end = 0;

		while(i != -1)
		{
			// The search resumes at the last closing brace; e.g. "{a} + {b}" yields a and b. An
			// opening brace with no later closing brace makes substring throw.
			i = dep.indexOf("{", end);
			if(i != -1)
			{
				end = dep.indexOf("}", i);
				String var = dep.substring(i + 1, end);
				this.varList.add(var);
			}
		}
	}
	
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dep == null) ? 0 : dep.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ParseDep))
			return false;
		ParseDep other = (ParseDep) obj;
		if (dep == null) {
			if (other.dep != null)
				return false;
		} else if (!dep.equals(other.dep))
			return false;
		return true;
	}

	public void setVariables(HashMap<String, String> variables)
	{
		this.variables = variables;
	}


	public void setVarList(HashSet<String> varList) 
	{
		this.varList = varList;
	}


	public void setDep(String dep) 
	{
		this.dep = dep;
	}


	public HashMap<String, String> getVariables() 
	{
		return variables;
	}

	public HashSet<String> getVarList() 
	{
		return varList;
	}


	public int calc()
	{
		int result = Type.TRUE;
		
		// A variable that is missing, null or empty stops evaluation with NOT_ENOUGH_VARS.
		for(String var : varList)
		{
			if( !variables.containsKey(var) || variables.get(var) == null || variables.get(var).equals("") )
			{
				result = Type.NOT_ENOUGH_VARS;
				break;
			}
		}
		if(result != Type.NOT_ENOUGH_VARS)
		{
			String expressionString = dep;
			Iterator<String> it = varList.iterator();
			String name;
			for(int i=0; i<varList.size(); i++)
			{
				name = it.next().toString();
				// e.g. with a set to 5, "{a}" becomes "\"5\"", so every value enters the
				// expression as a quoted string.
				expressionString = expressionString.replace("{"+name+"}", "\""+variables.get(name)+"\"");
			}
	
			// The literal "amp&;" is turned into "&" before evaluation.
			expressionString = expressionString.replace("amp&;", "&").trim();
			
			
			try
			{
				if(Expression.evaluate( expressionString ).toBoolean())
				{
					result = Type.TRUE; 
				}else
				{
					result = Type.FALSE; 
				}
			}
			catch (InvalidExpressionException e) 
			{
				e.printStackTrace();
				result = Type.CALC_ERROR;
			} 
		}
		
		return result;
	}
	
	
	/**
	 * Returns the names still lacking a non-empty value after storing this one, or null when none
	 * are missing.
	 */
	public HashSet<String> add(String name, String value)
	{
		HashSet<String> vars = null;
		variables.put(name, value);
		String varName;
		
		Iterator <String> it = varList.iterator();
		while(it.hasNext())
		{
			varName = it.next();
			if( !variables.containsKey(varName) || variables.get(varName) == null || variables.get(varName).equals("") )
			{
				if(vars == null)
					vars = new HashSet<String>();
				vars.add(varName);
			}
		}
		
		return vars;
	}
	

}
