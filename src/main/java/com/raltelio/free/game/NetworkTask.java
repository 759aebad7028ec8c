/*
 * Base AsyncTask for server calls. onPreExecute shows a cancelable progress dialog, doInBackground
 * posts the first parameter map to the game server as a Java-serialized object and reads a map
 * back, and onPostExecute passes that map to onResult, which dismisses the dialog. Subclasses
 * override onResult, call super first and treat a null map as a network failure. Cancelling the
 * dialog goes through TaskCancelListener, so onCancelled runs instead of onResult.
 */
package com.raltelio.free.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 
 * Extendable network task that sends a serialized map to the game server
 * and reads a serialized map back.
 * 
 *
 */
public class NetworkTask extends AsyncTask {

	private ProgressDialog progressDialog = null;
	Activity activity;
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first argument given to execute is sent, and it must be a Map.
		return request((Map)params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Map)result);
	}	
	
	
	public NetworkTask(Activity a) {
		this.activity = a;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		this.progressDialog = ProgressDialog.show(this.activity, activity.getString(R.string.loading), activity.getString(R.string.please_wait));
    	// Because the dialog is cancelable, backing out of it finishes the activity and cancels
    	// this task.
    	this.progressDialog.setCancelable(true);
    	this.progressDialog.setOnCancelListener(new TaskCancelListener(this));
	}
	
	protected void onResult(Map result) {
		// Calls AsyncTask's own onPostExecute rather than this class's override, so onResult is
		// not entered again.
		super.onPostExecute(result);
		
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
	    	} catch(Exception dialogCloseException) { }
		}
	}
	
	@Override
	protected void onCancelled() {
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
	    	} catch(Exception dialogCloseException) { }
		}
	}
	
	/**
	 * Blocking call, run on the background thread through doInBackground. It returns the reply
	 * map, or null when the status is not 200 or any I/O or class-loading error occurs.
	 */
	protected static Map request(Map... params) {
    	Map ret = null;
    	HttpURLConnection connection = null;        
        OutputStream outputStream = null;
        ObjectOutputStream objectOut = null;
        InputStream inputStream = null;
        ObjectInputStream objectIn = null;
        
        try {
            // The server address comes from the gameserver.url system property, with a built-in
            // default when the property is unset.
            URL url = new URL(System.getProperty("gameserver.url", "https://gameserver.example/app/"));
            connection = (HttpURLConnection)url.openConnection();
            // Setting doOutput makes HttpURLConnection send the request body with POST.
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();                
            objectOut = new ObjectOutputStream(outputStream);
            objectOut.writeObject(params[0]); 
            objectOut.flush();
            
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            Log.d("PROFILE", "response code " + responseCode + " " + responseMessage);
            
                        
            // For status codes of 400 and above, HttpURLConnection throws here, so those replies
            // end in the IOException handler and return null.
            inputStream = connection.getInputStream();
            // The stream resolves only class names that isAllowedClass accepts and rejects every
            // proxy class. A reply containing other types fails with InvalidClassException, which
            // is an IOException, so the method returns null.
            objectIn = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if(!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in response");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in response");
                }
            };
            
            // Any status other than 200, including other 2xx codes, leaves ret null.
            if(responseCode == 200) {
            	ret = (Map)objectIn.readObject();
            }

        } 
        catch(IOException e) {                
            Log.e("LL", "", e);
        } 
        catch (ClassNotFoundException e) {
            Log.e("LL", "", e);
        }
        finally {
        	
            // Cleanup runs on every path, and each close swallows its own exception so one failure
            // does not skip the rest.
            if(connection != null) {
            	connection.disconnect();
            }
            if(outputStream != null ) {
                try {
                	outputStream.close();
                }
                catch(Exception closeException) { }
            }

            if(objectOut != null) {
                try {
                	objectOut.close();
                }
                catch(Exception closeException) { }
            }

            if(inputStream != null) {
                try {
                	inputStream.close();
                }
                catch(Exception closeException) { }
            }

            if(objectIn != null) {
                try {
                	objectIn.close();
                }
                catch(Exception closeException) { }
            }
        }                    
        return ret;
    }
	
	/**
	 * Takes a name in the form Class.getName reports. Leading '[' characters count array
	 * dimensions. A primitive array passes when its single element letter is one of the eight
	 * primitive codes; an object array's element name is unwrapped from "L...;" and checked below.
	 * For example, "[[I" passes, "[" alone fails, and "[Ljava.lang.Integer;" reduces to
	 * java.lang.Integer.
	 */
	private static boolean isAllowedClass(String name) {
		int dims = 0;
		while(dims < name.length() && name.charAt(dims) == '[') {
			dims++;
		}
		String type = name.substring(dims);
		if(dims > 0) {
			if(type.length() == 1) {
				return "ZBCSIJFD".indexOf(type.charAt(0)) >= 0;
			}
			if(!type.startsWith("L") || !type.endsWith(";")) {
				return false;
			}
			type = type.substring(1, type.length() - 1);
		}
		// Direct members of java.lang pass, because the search for another dot starts after the
		// 10-character prefix; java.lang.reflect.Method therefore fails. Any name starting with
		// java.util. passes, subpackages included.
		return (type.startsWith("java.lang.") && type.indexOf('.', 10) < 0) || type.startsWith("java.util.");
	}
}
