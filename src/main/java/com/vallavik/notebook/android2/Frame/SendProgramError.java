/*
 * Builds a crash report from a saved error file plus device, app and user details, and sends it to
 * the server through ErrorSoapPort. sendError collects the device id, model, SDK level, version
 * name and code, current user and full name, takes the crash time from the file name and reads the
 * whole file. If reading fails, it returns without sending.
 */
package com.vallavik.notebook.android2.Frame;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.vallavik.notebook.android2.serialisation.Error.ErrorReq;
import com.vallavik.notebook.android2.serialisation.Error.ErrorResp;
import com.vallavik.notebook.android2.serialisation.vallavikResponse.PersonalData;
import com.vallavik.notebook.android2.soap.ErrorSoapPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс для отсылки отчёта об ошибке выполнения приложения
 * */
public class SendProgramError {
	
    //Method to send error
    public ErrorResp sendError(Frame frame, File error) {
    	// Stays null in every early return except a missing file, where it carries the exception
    	// class name.
    	ErrorResp resp = null;
        String device_id = Settings.Secure.getString(frame.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        String model = android.os.Build.MODEL; // model name
        String prog_ver = "";
        String prog_ver_id = "";
        try {
            // If the package lookup fails, both version fields stay as empty strings.
            prog_ver = frame.getPackageManager().getPackageInfo(frame.getPackageName(), 0).versionName;
            prog_ver_id = Integer.toString(frame.getPackageManager().getPackageInfo(frame.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        	frame.i(e);
        }
        String android_ver = Integer.toString(android.os.Build.VERSION.SDK_INT);
        String filestr = "";
        String operator = frame.getCurrentUser();

        //достанем FIO пользователя
        PersonalData pd = frame.getPersonalData();
        String FIO = null;
        if(pd != null) {
            // FIO stays null when no personal data is available.
            FIO = pd.getLastName() + " " + pd.getFirstName() + " " + pd.getMiddleName();
        }

        //достанем время крэша из имени файла
        Pattern p = Pattern.compile(".*([\\d]{4}-[\\d]{2}-[\\d]{2} [\\d]{2}-[\\d]{2}-[\\d]{2}-[\\d]{3}){1}.*");
        Matcher m = p.matcher(error.getName());
        // The file name must contain four digits, dash, two digits, dash, two digits, a space,
        // then three dash-separated pairs and three digits; without a match, group(1) throws
        // IllegalStateException.
        m.find();
        String time_of_crash = m.group(1);

        try {
            
            //читаем файл с ошибкой в StringBuilder
            StringBuilder text = new StringBuilder();
            FileReader fr = new FileReader(error);
            BufferedReader br = new BufferedReader(fr);
            String line;
            line = br.readLine();
            while (line != null) {
               // Every line, including the last, ends with "\n" in the report text.
               text.append(line + "\n");
               line = br.readLine();
            }
            br.close();
            filestr = text.toString();
            
        } catch (FileNotFoundException e) {
            resp = new ErrorResp();
            resp.setError(e.getClass().getName());
            // The exception's class name is used as a marker in filestr; the check below returns
            // early when it sees one, so the report is not sent.
            filestr = FileNotFoundException.class.getName();
            frame.i(e);
        } catch (IOException e) {
            filestr = IOException.class.getName();
            frame.i(e);
        } catch (Exception e) {
            filestr = Exception.class.getName();
            frame.i(e);
        }
        
        //если содержимое файла совпадает с именем класса исключения, отчёт не отправляется
        if(filestr.equals(FileNotFoundException.class.getName()) ||
                filestr.equals(IOException.class.getName()) ||
                filestr.equals(Exception.class.getName()))	return resp;

        //передаём файл серверу
        ErrorReq errorreq = new ErrorReq(filestr, device_id, model, android_ver, prog_ver, time_of_crash, operator, FIO, prog_ver_id);
        ErrorSoapPort esp  = new ErrorSoapPort();
        // The server's response is returned directly to the caller.
        return esp.request(errorreq, false, frame);
    }

}
