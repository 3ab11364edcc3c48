/*
 * Gathers the constructors of the request message classes in one place, so callers obtain each
 * request object through a method named after its path in the request, such as
 * VallavikRequestFunctionOtherFunctionsGetBalance for GetBalance. Every method simply calls new
 * and returns the result, so each call yields a fresh, independent instance. The factory keeps no
 * fields, so one factory object can serve any number of calls in any order.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

public class ObjectFactory
{
    public VallavikRequest VallavikRequest()
    {
        return new VallavikRequest();
    }
    /**
     * Two overloads exist for Function, Login and request creation; this one forwards the name
     * argument to the Function constructor unchanged.
     */
    public Function VallavikRequestFunction(String name)
    {
        return new Function(name);
    }
    public Function VallavikRequestFunction()
    {
        return new Function();
    }
    /**
     * Passes the phone number straight to SendNewPin; a null here is later written as an empty
     * phoneNumber attribute by SendNewPin.finalize.
     */
    public SendNewPin VallavikRequestFunctionSendNewPin(String phoneNumber)
    {
        return new SendNewPin(phoneNumber);
    }
    public NewUser VallavikRequestFunctionNewUser(String phoneNumber)
    {
        return new NewUser(phoneNumber);
    }
    /**
     * Forwards phoneNumber and PIN in that order to the Login constructor.
     */
    public Login VallavikRequestFunctionLogin(String phoneNumber, String PIN)
    {
        return new Login(phoneNumber, PIN);
    }
    public Login VallavikRequestFunctionLogin()
    {
        return new Login();
    }
    public OtherFunctions VallavikRequestFunctionOtherFunctions()
    {
        return new OtherFunctions();
    }
    /**
     * Methods whose names include OtherFunctions build request objects that appear to sit under an
     * OtherFunctions wrapper.
     */
    public Logout VallavikRequestFunctionOtherFunctionsLogout()
    {
        return new Logout();
    }
    public SendNewPaymentPassword VallavikRequestFunctionOtherFunctionsSendNewPaymnetPassword()
    {
        return new SendNewPaymentPassword();
    }
    public GetBalance VallavikRequestFunctionOtherFunctionsGetBalance()
    {
        return new GetBalance();
    }
    public GetCountries VallavikRequestFunctionGetCountryList()
    {
        return new GetCountries();
    }
    public GetGroups VallavikRequestFunctionGetGroups()
    {
        return new GetGroups();
    }
    public GetMadePayment VallavikRequestFunctionOtherFunctionsGetMadePayment()
    {
        return new GetMadePayment();
    }
    public GetOperators VallavikRequestFunctionGetOperators()
    {
        return new GetOperators();
    }
    public GetPaymentHistory VallavikRequestFunctionOtherFunctionsGetPaymentHistory()
    {
        return new GetPaymentHistory();
    }
    public GetPaymentStatus VallavikRequestFunctionOtherFunctionsGetPaymentStatus()
    {
        return new GetPaymentStatus();
    }
    public GetPersonalData VallavikRequestFunctionOtherFunctionsGetPersonalData()
    {
        return new GetPersonalData();
    }
    public GetRecord VallavikRequestFunctionOtherFunctionsGetRecord()
    {
        return new GetRecord();
    }
    public ChangePIN VallavikRequestFunctionOtherFunctionsChangePIN()
    {
        return new ChangePIN();
    }
    public CheckPayment VallavikRequestFunctionOtherFunctionsCheckPayment()
    {
        return new CheckPayment();
    }

    public MakePayment VallavikRequestFunctionOtherFunctionsMakePayment()
    {
        return new MakePayment();
    }

    public NewRecord VallavikRequestFunctionOtherFunctionsNewRecord()
    {
        return new NewRecord();
    }

    public EditRecord VallavikRequestFunctionOtherFunctionsEditRecord()
    {
        return new EditRecord();
    }

    /**
     * The method name says SetPersonalData, but the object it returns is an EditPersonalData.
     */
    public EditPersonalData VallavikRequestFunctionOtherFunctionsSetPersonalData()
    {
        return new EditPersonalData();
    }

    public DeleteRecord VallavikRequestFunctionOtherFunctionsDeleteRecord()
    {
        return new DeleteRecord();
    }
}
