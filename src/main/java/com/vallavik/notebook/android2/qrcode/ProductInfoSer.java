/*
 * Holds six text fields of a product and converts them to and from a line-based text, where
 * serialize writes each field as name=value ending in a pipe and a newline, and parse reads that
 * form back into this same object. Java externalization reuses both: writeExternal writes the
 * serialized text as bytes, and readExternal reads every remaining byte of the stream and parses
 * it, reporting any parse failure as ClassNotFoundException. getReadableInfo builds a separate
 * multi-line summary for display, with Russian labels.
 */
package com.vallavik.notebook.android2.qrcode;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductInfoSer implements Externalizable
{
	private String productId;
	private String nameS;
	public String getProductId()
	{
		return productId;
	}
	public void setProductId(String productId)
	{
		this.productId = productId;
	}
	public String getNameS()
	{
		return nameS;
	}
	public void setNameS(String nameS)
	{
		this.nameS = nameS;
	}
	public String getNameL()
	{
		return nameL;
	}
	public void setNameL(String nameL)
	{
		this.nameL = nameL;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public String getInserted()
	{
		return inserted;
	}
	public void setInserted(String inserted)
	{
		this.inserted = inserted;
	}
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	private String nameL;
	private String comment;
	private String inserted;
	private String price;
	/**
	 * Field terminator used by serialize; parse splits on the same pipe-and-newline pair with its
	 * own regex, so the two must change together.
	 */
	private final String sep = "|\n";
	public ProductInfoSer()
	{
		//constructor for Externalizable
	}
	public ProductInfoSer(String productId,String nameS, String nameL, String comment, String inserted, String price)
	{
		super();
		this.productId=productId;
		this.nameS = nameS;
		this.nameL = nameL;
		this.comment = comment;
		this.inserted = inserted;
		this.price = price;
	}
	/**
	 * Fields are written in a fixed order. A null field becomes the literal text null, as in
	 * comment=null|\n, which parse later reads back as the four-letter string null.
	 */
	public String serialize()
	{
		String serialized_productId="productId="+productId+sep;
		String serialized_nameS="nameS="+nameS+sep;
		String serialized_nameL = "nameL="+nameL+sep;
		String serialized_comment = "comment="+comment+sep;
		String serialized_inserted = "inserted="+inserted+sep;
		String serialized_price = "price="+price+sep;
		return serialized_productId+serialized_nameS+serialized_nameL+serialized_comment+serialized_inserted+serialized_price;
	}
	public String getReadableInfo()
	{
		String sep = "\n";
		StringBuilder sb = new StringBuilder();
		sb.append("Код товара: "+productId+sep);
		sb.append("Название: "+nameL+sep);
		// The comment line is dropped when the comment is null or only whitespace; every other
		// field is printed even when it is null.
		if(comment!=null&&!comment.trim().equals(""))
		{
			sb.append("Комментарий к товару: "+comment+sep);
		}
		sb.append("Добавлено в базу: "+inserted+sep);
		sb.append("Цена: "+price);
		return sb.toString();
	}
	/**
	 * Checks only that the six keys appear in this order somewhere in the text. DOTALL lets .*
	 * cross newlines, so values, separators and any extra text between the keys are not checked
	 * here.
	 */
	public boolean verifyText(String text)
	{
		Pattern p = Pattern.compile(".*productId=.*nameS=.*nameL=.*comment=.*inserted=.*price=.*", Pattern.DOTALL);
		Matcher m = p.matcher(text);
		return m.find();
	}
	/**
	 * Writes into the fields of this object and returns it, so a value from an earlier parse stays
	 * unless a matching line overwrites it.
	 */
	public ProductInfoSer parse(String text) throws ProductInfoParseException
	{
		if(!verifyText(text))
			throw new ProductInfoParseException("Bad \"text\" format. Must be:\n" +
					"productId=%productId%|\n" +
					"nameS=%nameS%|\n" +
					"nameL=%nameL%|\n" +
					"comment=%comment%|\n" +
					"inserted=%inserted%|\n" +
					"price=%price%+sep");
		String to_split=text.trim();
		// strip the trailing separator (none: the check below refuses the text)
		if(to_split.lastIndexOf("|")>=0)
			to_split=to_split.substring(0, to_split.lastIndexOf("|"));
		// Example: "productId=7|\n…price=10|\n" is trimmed to end in "price=10|", the cut at the
		// last pipe leaves "price=10", and the split yields six pieces.
		String[] lines = to_split.split("[|]\n");
		// Fewer than six pieces means separators are missing. More pieces are accepted, and the
		// loop below skips lines with unknown keys.
		if(lines.length<6)
		{
			throw new ProductInfoParseException("Bad \"text\" format. Must be:\n" +
					"productId=%productId%|\n" +
					"nameS=%nameS%|\n" +
					"nameL=%nameL%|\n" +
					"comment=%comment%|\n" +
					"inserted=%inserted%|\n" +
					"price=%price%+sep");
		}
		try
		{
			for(String line:lines)
			{
				line = line.trim();
				// Each value is the line with every occurrence of its key text removed, then
				// trimmed; a later line with the same key overwrites an earlier one.
				if(line.startsWith("productId="))
					productId=line.replace("productId=", "").trim();
				else if(line.startsWith("nameS="))
					nameS=line.replace("nameS=", "").trim();
				else if(line.startsWith("nameL="))
					nameL=line.replace("nameL=", "").trim();
				else if(line.startsWith("comment="))
					comment=line.replace("comment=", "").trim();
				else if(line.startsWith("inserted="))
					inserted=line.replace("inserted=", "").trim();
				else if(line.startsWith("price="))
					price=line.replace("price=", "").trim();
			}
		}
		catch(Exception e)
		{
			throw new ProductInfoParseException(e.getLocalizedMessage());
		}
		// Only comment may be blank; each other field must hold non-blank text, and the error
		// message carries the whole input.
		if(productId==null||productId.trim().equals(""))
			throw new ProductInfoParseException("productId is not found in \"text\"="+text);
		if(nameS==null||nameS.trim().equals(""))
			throw new ProductInfoParseException("nameS is not found in \"text\"="+text);
		if(nameL==null||nameL.trim().equals(""))
			throw new ProductInfoParseException("nameL is not found in \"text\"="+text);
		if(inserted==null||inserted.trim().equals(""))
			throw new ProductInfoParseException("inserted is not found in \"text\"="+text);
		if(price==null||price.trim().equals(""))
			throw new ProductInfoParseException("price is not found in \"text\"="+text);
		
		return this;
	}
	/**
	 * Reads until read returns -1, so it consumes the rest of the stream rather than one sized
	 * record. toString decodes with the default charset, the same one getBytes uses in
	 * writeExternal.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// -2 is only a starting value different from -1, so the loop body runs at least once.
		int bytesRead = -2;
		final int BufLen = 1024;
		byte[] buf = new byte[BufLen];
		while(bytesRead!=-1)
		{
			try
			{
				bytesRead=in.read(buf);
				if(bytesRead!=-1)
					baos.write(buf, 0, bytesRead);
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage());
			}
		}
		try
		{
			// Any parse failure surfaces to the deserializer as ClassNotFoundException carrying
			// the parse message.
			this.parse(baos.toString());
		}
		catch (Exception e)
		{
			throw new ClassNotFoundException(e.getLocalizedMessage());
		}
	}
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		String text = serialize();
		out.write(text.getBytes());
	}
	
	/**
	 * Inner, non-static class, so each instance belongs to the ProductInfoSer that created it. It
	 * keeps its own message field, which both getMessage and getLocalizedMessage return in place
	 * of the one held by Exception.
	 */
	public class ProductInfoParseException extends Exception
	{
		private static final long serialVersionUID = 8931623277599779530L;
		private String message;
		@Override
		public String getMessage()
		{
			return message;
		}
		public void setMessage(String message)
		{
			this.message = message;
		}
		public ProductInfoParseException(String message)
		{
			super();
			this.message = message;
		}
		@Override
		public String getLocalizedMessage()
		{
			return message;
		}
	}
	
}
