/*
 * Collects a parsed response document into one field per recognised child element, each holding an
 * object that parses its own element. parse pulls events from a KXmlParser2 until the closing
 * VallavikResponse tag. For each recognised opening tag it creates the matching child and lets
 * that child's initialize consume the element, passing on the debug flag given at construction. A
 * failure inside a child is reported through the parser's frame and parsing goes on. isNull,
 * equals and hashCode all read the same set of children, so a result can be tested for emptiness
 * or compared once parsed.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class VallavikResponse implements Serializable {

	private static final long serialVersionUID = 748163359179600212L;
	/**
	 * Moves to END_MSG once the closing root tag is read and is never reset, so a second parse
	 * call on the same object reads nothing.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	/**
	 * Passed to every child's initialize; only the boolean constructor sets it.
	 */
	private boolean debug = false;
	/**
	 * Each of the 22 child fields stays null unless parse met its element or a setter filled it.
	 * All 22 feed isNull, equals and hashCode.
	 */
	private Countries countries = null;
	private Error error = null;
	private Operators operators = null;
	private Payments payments = null;
	private Groups groups = null;
	private PersonalData personalData = null;
	private Records records = null;
	private Login login = null;
	private Success success = null;
	private RegisterDevideResponse registerDevice = null;
	private CheckPaymentResponseType checkPaymentResponse = null;
	private UpdateData updateData = null;
	private OperatorPINs operatorPINs = null;
	private ProductInfo getQrInfoResp = null;
	private FeedbcakResp sendFeedbackResp = null;
	private ProductList wishlist = null;
	private BuyWishlistType buyWishlistType = null;
	private RemoveFromWishlistType removeFromWishlist = null;
	private AddToWishlistType addtoWishlistResp = null;
	private CheckWishlist checkWishlist = null;
	private Colours colours;
	private Dictionary dictionary;
	
	

	public Dictionary getDictionary() {
		return dictionary;
	}

	/**
	 * Setters replace what parse stored; setting a child to null makes it count as absent in
	 * isNull, equals and hashCode.
	 */
	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public CheckWishlist getCheckWishlist() {
		return checkWishlist;
	}

	public void setCheckWishlist(CheckWishlist checkWishlist) {
		this.checkWishlist = checkWishlist;
	}

	public BuyWishlistType getBuyWishlistType() {
		return buyWishlistType;
	}

	public void setBuyWishlistType(BuyWishlistType buyWishlistType) {
		this.buyWishlistType = buyWishlistType;
	}

	public AddToWishlistType getAddtoWishlistResp() {
		return addtoWishlistResp;
	}

	public void setAddtoWishlistResp(AddToWishlistType addtoWishlistResp) {
		this.addtoWishlistResp = addtoWishlistResp;
	}

	public RemoveFromWishlistType getRemoveFromWishlist() {
		return removeFromWishlist;
	}

	public void setRemoveFromWishlist(
			RemoveFromWishlistType removeFromWishlist) {
			this.removeFromWishlist = removeFromWishlist;			
	}

	public ProductList getWishlist() {
		return wishlist;
	}

	public void setWishlist(ProductList wishlist) {
		this.wishlist = wishlist;
	}

	public OperatorPINs getOperatorPINs(){
		return this.operatorPINs;
	}

	public UpdateData getUpdateData() {
		return updateData;
	}

	public void setUpdateData(UpdateData updateData) {
		this.updateData = updateData;
	}

	public Colours getColours() {
		return colours;
	}

	public void setColours(Colours colours) {
		this.colours = colours;
	}
	
	public ProductInfo getGetQrInfoResp() {
		return getQrInfoResp;
	}

	public void setGetQrInfoResp(ProductInfo getQrInfoResp) {
		this.getQrInfoResp = getQrInfoResp;
	}

	public FeedbcakResp getSendFeedbackResp() {
		return sendFeedbackResp;
	}

	public void setSendFeedbackResp(FeedbcakResp sendFeedbackResp) {
		this.sendFeedbackResp = sendFeedbackResp;
	}

	/**
	 * Leaves debug false and every child null.
	 */
	public VallavikResponse() {
	}

	@Override
	public int hashCode() {
		// Folds each child's hash as result = 31 * result + h, with h = 0 for a null child, in the
		// same field order as equals; int overflow just wraps. With only wishlist set and its hash
		// 5, the result is 31 to the 22nd power, wrapped to int, plus 5.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((addtoWishlistResp == null) ? 0 : addtoWishlistResp
						.hashCode());
		result = prime
				* result
				+ ((buyWishlistType == null) ? 0 : buyWishlistType.hashCode());
		result = prime
				* result
				+ ((checkPaymentResponse == null) ? 0 : checkPaymentResponse
						.hashCode());
		result = prime * result
				+ ((checkWishlist == null) ? 0 : checkWishlist.hashCode());
		result = prime * result + ((colours == null) ? 0 : colours.hashCode());
		result = prime * result
				+ ((countries == null) ? 0 : countries.hashCode());
		result = prime * result
				+ ((dictionary == null) ? 0 : dictionary.hashCode());
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		result = prime * result
				+ ((getQrInfoResp == null) ? 0 : getQrInfoResp.hashCode());
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
		result = prime * result + ((login == null) ? 0 : login.hashCode());
		result = prime * result
				+ ((operatorPINs == null) ? 0 : operatorPINs.hashCode());
		result = prime * result
				+ ((operators == null) ? 0 : operators.hashCode());
		result = prime * result + ((payments == null) ? 0 : payments.hashCode());
		result = prime * result
				+ ((personalData == null) ? 0 : personalData.hashCode());
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		result = prime * result
				+ ((registerDevice == null) ? 0 : registerDevice.hashCode());
		result = prime
				* result
				+ ((removeFromWishlist == null) ? 0 : removeFromWishlist
						.hashCode());
		result = prime
				* result
				+ ((sendFeedbackResp == null) ? 0 : sendFeedbackResp.hashCode());
		result = prime * result + ((success == null) ? 0 : success.hashCode());
		result = prime * result
				+ ((updateData == null) ? 0 : updateData.hashCode());
		result = prime * result + ((wishlist == null) ? 0 : wishlist.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Checks identity first, then the exact runtime class, so an instance of a subclass never
		// equals a plain VallavikResponse.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Compares the same 22 children as hashCode. Two nulls match, a null and a non-null don't,
		// and otherwise the child's own equals decides. debug and the parse state are not
		// compared.
		VallavikResponse other = (VallavikResponse) obj;
		if (addtoWishlistResp == null) {
			if (other.addtoWishlistResp != null)
				return false;
		} else if (!addtoWishlistResp.equals(other.addtoWishlistResp))
			return false;
		if (buyWishlistType == null) {
			if (other.buyWishlistType != null)
				return false;
		} else if (!buyWishlistType.equals(other.buyWishlistType))
			return false;
		if (checkPaymentResponse == null) {
			if (other.checkPaymentResponse != null)
				return false;
		} else if (!checkPaymentResponse.equals(other.checkPaymentResponse))
			return false;
		if (checkWishlist == null) {
			if (other.checkWishlist != null)
				return false;
		} else if (!checkWishlist.equals(other.checkWishlist))
			return false;
		if (colours == null) {
			if (other.colours != null)
				return false;
		} else if (!colours.equals(other.colours))
			return false;
		if (countries == null) {
			if (other.countries != null)
				return false;
		} else if (!countries.equals(other.countries))
			return false;
		if (dictionary == null) {
			if (other.dictionary != null)
				return false;
		} else if (!dictionary.equals(other.dictionary))
			return false;
		if (error == null) {
			if (other.error != null)
				return false;
		} else if (!error.equals(other.error))
			return false;
		if (getQrInfoResp == null) {
			if (other.getQrInfoResp != null)
				return false;
		} else if (!getQrInfoResp.equals(other.getQrInfoResp))
			return false;
		if (groups == null) {
			if (other.groups != null)
				return false;
		} else if (!groups.equals(other.groups))
			return false;
		if (login == null) {
			if (other.login != null)
				return false;
		} else if (!login.equals(other.login))
			return false;
		if (operatorPINs == null) {
			if (other.operatorPINs != null)
				return false;
		} else if (!operatorPINs.equals(other.operatorPINs))
			return false;
		if (operators == null) {
			if (other.operators != null)
				return false;
		} else if (!operators.equals(other.operators))
			return false;
		if (payments == null) {
			if (other.payments != null)
				return false;
		} else if (!payments.equals(other.payments))
			return false;
		if (personalData == null) {
			if (other.personalData != null)
				return false;
		} else if (!personalData.equals(other.personalData))
			return false;
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		if (registerDevice == null) {
			if (other.registerDevice != null)
				return false;
		} else if (!registerDevice.equals(other.registerDevice))
			return false;
		if (removeFromWishlist == null) {
			if (other.removeFromWishlist != null)
				return false;
		} else if (!removeFromWishlist.equals(other.removeFromWishlist))
			return false;
		if (sendFeedbackResp == null) {
			if (other.sendFeedbackResp != null)
				return false;
		} else if (!sendFeedbackResp.equals(other.sendFeedbackResp))
			return false;
		if (success == null) {
			if (other.success != null)
				return false;
		} else if (!success.equals(other.success))
			return false;
		if (updateData == null) {
			if (other.updateData != null)
				return false;
		} else if (!updateData.equals(other.updateData))
			return false;
		if (wishlist == null) {
			if (other.wishlist != null)
				return false;
		} else if (!wishlist.equals(other.wishlist))
			return false;
		return true;
	}

	/**
	 * this() runs first, then the flag is stored.
	 */
	public VallavikResponse(boolean isDebug) {
		this();
		this.debug = isDebug;

	}

	public Countries getCountries() {
		return countries;
	}
	public CheckPaymentResponseType getCheckPaymentResponse(){
		return checkPaymentResponse;
	}
	public void setCheckPaymentResponse(CheckPaymentResponseType value){
		checkPaymentResponse = value;
	}
	public Error getError() {
		return error;
	}

	public Operators getOperators() {
		return operators;
	}

	public Payments getPayments() {
		return payments;
	}

	public Groups getGroups() {
		return groups;
	}
	public PersonalData getPersonalData(){
		return personalData;
	}
	
	public Records getRecords(){
		return records;
	}
	
	public Login getLogin() {
		return login;
	}

	public Success getSuccess() {
		return success;
	}
	
	public void setSuccess(Success success){
		this.success = success;
	}

	public void setCountries(Countries countries) {
		this.countries = countries;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public void setOperators(Operators operators) {
		this.operators = operators;
	}

	public void setPayments(Payments payments) {
		this.payments = payments;
	}

	public void setGroups(Groups groups) {
		this.groups = groups;
	}
	
	public void setPersonalData(PersonalData personalData){
		this.personalData = personalData;
	}
	
	public void setRecords(Records records){
		this.records = records;
	}

	public void setLogin(Login login) {
		this.login = login;
	}
	public void setOperatorPINs(OperatorPINs operatorPINs){
		this.operatorPINs = operatorPINs;
	}

	/**
	 * True only when all 22 children are null, as after a parse that met no recognised element or
	 * failed before the first one. The first non-null child found returns false.
	 */
	public boolean isNull() {
		if (countries != null)
			return false;
		if (error != null)
			return false;
		if (groups != null)
			return false;
		if (login != null)
			return false;
		if (operators != null)
			return false;
		if (payments != null)
			return false;
		if (personalData != null)
			return false;
		if (records != null)
			return false;
		if (success != null)
			return false;
		if(registerDevice !=null)
			return false;
		if(checkPaymentResponse != null)
			return false;
		if(colours != null)
			return false;
		if(operatorPINs != null)
			return false;
		if(getQrInfoResp != null)
			return false;
		if(sendFeedbackResp != null)
			return false;
		if(wishlist !=null)
			return false;
		if(removeFromWishlist != null)
			return false;
		if(addtoWishlistResp != null)
			return false;
		if(buyWishlistType != null)
			return false;
		if(checkWishlist != null)
			return false;
		if(updateData != null)
			return false;
		if(dictionary != null)
			return false;
		return true;
	}

	public RegisterDevideResponse getRegisterDevice() {
		return registerDevice;
	}
	public void setRegisterDevice(RegisterDevideResponse value){
		registerDevice = value;
	}

	/**
	 * Pulls events until the closing VallavikResponse tag. It declares no checked exceptions:
	 * pull-parser and IO failures are handed to parser.getFrame().e, and parse returns with
	 * whatever children were already set.
	 */
	public void parse(KXmlParser2 parser) {
		try {
			while (mCurrentState != MessageStates.END_MSG) {
				int eventType = parser.next();
				// Read for every event but used only by the tag branches, which read it again.
				String localName = parser.getName();

				switch (eventType) {

				case KXmlParser2.START_TAG:
					// a failing child element is logged and parsing goes on
					try {
						localName = parser.getName();
						// Each recognised element gets a new object stored in its field before
						// initialize runs, so a child that fails midway stays set, and a repeated
						// element replaces the earlier object. Unknown opening tags are passed
						// over while this loop reads on through their contents, so recognised
						// elements nested inside them are still picked up.
						if (localName.equals("countries")) {
							countries = new Countries();
							countries.initialize(parser, debug);
						} else if (localName.equals("error")) {
							error = new Error();
							error.initialize(parser, debug);
						} else if (localName.equals("operators")) {
							operators = new Operators();
							operators.initialize(parser, debug);
						} else if (localName.equals("payments")) {
							payments = new Payments();
							payments.initialize(parser, debug);
						} else if (localName.equals("personalData")) {
							personalData = new PersonalData();
							personalData.initialize(parser, debug);
						} else if (localName.equals("records")) {
							records = new Records();
							records.initialize(parser, debug);
						} else if (localName.equals("login")) {
							login = new Login();
							login.initialize(parser, debug);
						} else if(localName.equals("groups")){
							groups = new Groups();
							groups.initialize(parser, debug);
						} else if(localName.equals("success")){
							success = new Success();
							success.initialize(parser, debug);
						} else if(localName.equals("registerDevice")){
							registerDevice = new RegisterDevideResponse();
							registerDevice.initialize(parser, debug);
						} else if(localName.equals("checkPaymentResponse")){
							checkPaymentResponse = new CheckPaymentResponseType();
							checkPaymentResponse.initialize(parser, debug);
						} else if(localName.equals("colours")){
							colours = new Colours();
							colours.initialize(parser, debug);
						} else if(localName.equals("updateData")){
							updateData = new UpdateData();
							updateData.initialize(parser, debug);
						} else if(localName.equals("operatorPINs")){
							operatorPINs = new OperatorPINs();
							operatorPINs.initialize(parser, debug);
						} else if(localName.equals("getQrInfoResp")){
							// ProductInfo, ProductList, RemoveFromWishlistType and
							// AddToWishlistType are given the element name they were matched on.
							getQrInfoResp =  new ProductInfo("getQrInfoResp");
							getQrInfoResp.initialize(parser, debug);
						} else if(localName.equals("sendFeedbackResp")){
							sendFeedbackResp =  new FeedbcakResp();
							sendFeedbackResp.initialize(parser, debug);
						} else if(localName.equals("wishlist")){
							wishlist =  new ProductList("wishlist");
							wishlist.initialize(parser, debug);
						} else if(localName.equals("removeFormWishList")){
							removeFromWishlist =  new RemoveFromWishlistType("removeFormWishList");
							removeFromWishlist.initialize(parser, debug);
						} else if(localName.equals("buyWishlist")){
							buyWishlistType =  new BuyWishlistType();
							buyWishlistType.initialize(parser, debug);
						} else if(localName.equals("addToWishlistResp")){
							addtoWishlistResp =  new AddToWishlistType("addToWishlistResp");
							addtoWishlistResp.initialize(parser, debug);
						} else if(localName.equals("checkWishlist")){
							checkWishlist =  new CheckWishlist();
							checkWishlist.initialize(parser, debug);
						} else if(localName.equals("dictionary")){
							dictionary = new Dictionary();
							dictionary.initialize(parser, debug);
						}
					} catch(Exception e){
						// The loop carries on from wherever the failed child left the parser.
						parser.getFrame().e(e);
					}
				
						break;
				case KXmlParser2.TEXT:
					break;
				case KXmlParser2.END_DOCUMENT:
					// Thrown inside the outer try, so it is caught below and reported rather than
					// leaving parse.
					throw new XmlPullParserException("VallavikResponse is not closed");
				case KXmlParser2.END_TAG:

					localName = parser.getName();
					// Only the root's closing tag ends the loop; closing tags of unknown or nested
					// elements are skipped.
					if (localName.equals("VallavikResponse")) {
						mCurrentState = MessageStates.END_MSG;
					}

					break;
				}
			}

		} catch (XmlPullParserException e) {
			parser.getFrame().e(e);
		
		} catch (IOException e) {
			parser.getFrame().e(e);
		}
	}

	/**
	 * Type-safe enum of parse states; instances are compared by identity.
	 */
	private static class MessageStates extends TypeSafeEnum {

		private static final long serialVersionUID = 8793162498059536416L;

		public MessageStates(String name) {
			super(name, MessageStates.class);

		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");
		public static MessageStates END_MSG = new MessageStates("END_MSG");

	}

}
