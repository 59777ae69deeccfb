/*
 * Keeps one shared instance holding an encoded extraction script, the URL format used with it and
 * a locally cached page script, all saved in the "MyPreferencesFullJS" preferences. Building the
 * instance loads these fields from preferences, and JSInfo.DEFAULT_EXTRACTOR decides which fields
 * are filled. checkRemoteVersion fetches a remote XML file, reads the fulljsversion number from
 * its first country element and passes it to updateScriptIfNewer. That method compares the number
 * with the stored version, then either downloads and stores a new script (mode 5) or clears the
 * saved local script (other modes). The static context must be set through getInstance(Context)
 * before the first instance is built, because every preferences access goes through it, and all
 * network calls block the calling thread.
 */
package com.belnoro.youtube;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnoro.model.JSInfo;
import com.belnoro.utlis.Base64Helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class FullJsConfig {
	/**
	 * Created lazily, and only the first getInstance call that finds it null constructs it, so
	 * every later caller shares the same fields.
	 */
	private static FullJsConfig instance = null;
	/**
	 * Used for every preferences read and write. It is assigned only when getInstance(Context)
	 * creates the instance, so a later call with a different context does not replace it.
	 */
	private static Context context;
	/**
	 * Fetched by updateScriptIfNewer in mode 5, and the response is parsed as JSON with string
	 * fields "html" and "url".
	 */
	public static String fullJsXmlUrl = "http://203.0.113.10/apps/android_init/FullJS.xml";
	
	/**
	 * Fetched by checkRemoteVersion, and only the text of the fulljsversion element under the
	 * first country element is read.
	 */
	public static String playtubeXmlUrl = "http://203.0.113.10/apps/android_init/playtube35.xml";
	
	/**
	 * Preference key for the encoded script in mode 5; the next key holds the plain page source
	 * written by setLocalScript.
	 */
	public static String fullJsScriptKey = "FULLJSScriptString";
	public static String fullJsLocalScriptKey = "FULLJSLocalScriptString";
	/**
	 * Built-in fallback used when no downloaded script is stored. It stays in encoded form just
	 * like the downloaded "html" field, so in mode 5 the script field always holds Base64 text,
	 * whether it came from here or from the server.
	 */
	public static String defaultScriptEncoded = 
			"PGh0bWw+DQogICAgPHNjcmlwdD4NCmZ1bmN0aW9uIHN3YXAoYSxiKXt2YXIgYz1hWzBdO2FbMF09YVtiJWEubGVuZ3RoXTthW2JdPWM7cmV0dXJuIGF9Ow0KZnVuY3Rpb24gaXNTdHJpbmcocykge3JldHVybiAodHlwZW9mIHM9PSdzdHJpbmcnfHxzIGluc3RhbmNlb2YgU3RyaW5nKTt9DQpmdW5jdGlvbiBpc0ludGVnZXIobikge3JldHVybiAodHlwZW9mIG49PSdudW1iZXInICYmIG4lMT09MCk7fQ0KZnVuY3Rpb24gcmV2ZXJzZVN0cmluZyhzKXsNCiAgIHJldHVybiBpc1N0cmluZyhzKT9zLnNwbGl0KCcnKS5yZXZlcnNlKCkuam9pbignJyk6czsNCn0NCmZ1bmN0aW9uIGRlY29kZShzaWcsIGFycikgeyAvLyBlbmNvZGVkIGRlY3J5cHRpb24NCiAgIGlmICghaXNTdHJpbmcoc2lnKSkgcmV0dXJuIG51bGw7DQogICAgICB2YXIgc2lnQT1zaWcuc3BsaXQoJycpOw0KICAgICAgZm9yICh2YXIgaT0wO2k8YXJyLmxlbmd0aDtpKyspIHsNCiAgICAgICAgdmFyIGFjdD1hcnJbaV07DQogICAgICAgIGlmICghaXNJbnRlZ2VyKGFjdCkpIHJldHVybiBudWxsOw0KICAgICAgICBzaWdBPShhY3Q+MCk/c3dhcChzaWdBLCBhY3QpOigoYWN0PT0wKT9zaWdBLnJldmVyc2UoKTpzaWdBLnNsaWNlKC1hY3QpKTsNCiAgICAgIH0NCiAgICAgIHJldHVybiBzaWdBLmpvaW4oJycpOw0KfQ0KDQogICAgICAgIA0KZnVuY3Rpb24gZGVjcnlwdFNpZ25hdHVyZShzaWcpIHsNCiAgICBpZiAoc2lnLmxlbmd0aD09OTIpIHsNCiAgICAgIHNpZz1kZWNvZGUoc2lnLCBbLTIsMCwtMyw5LC0zLDQzLC0zLDAsMjNdKTsNCiAgICB9IGVsc2UgaWYgKHNpZy5sZW5ndGg9PTg4KSB7ICAgICAgDQogICAgICBzaWc9ZGVjb2RlKHNpZywgWy0yLDEsMTAsMCwtMiwyMywtMywxNSwzNF0pOw0KICAgIH0gZWxzZSBpZiAoc2lnLmxlbmd0aD09ODcpIHsNCiAgICAgIHZhciBzaWdBPXJldmVyc2VTdHJpbmcoc2lnLnN1YnN0cig0NCw0MCkpOw0KICAgICAgdmFyIHNpZ0I9cmV2ZXJzZVN0cmluZyhzaWcuc3Vic3RyKDMsNDApKTsNCiAgICAgIHNpZz1zaWdBLnN1YnN0cigyMSwxKStzaWdBLnN1YnN0cigxLDIwKStzaWdBLnN1YnN0cigwLDEpK3NpZ0Iuc3Vic3RyKDIyLDkpKw0KICAgICAgc2lnLnN1YnN0cigwLDEpK3NpZ0Euc3Vic3RyKDMyLDgpK3NpZy5zdWJzdHIoNDMsMSkrc2lnQjsNCiAgICB9IGVsc2UgaWYgKHNpZy5sZW5ndGg9PTg2KSB7IA0KICAgICAgdmFyIHNpZ0E9c2lnLnN1YnN0cigyLDQwKTsNCiAgICAgIHZhciBzaWdCPXNpZy5zdWJzdHIoNDMsNDApOyAgICAgICAgICAgICANCiAgICAgIHNpZz1zaWdBK3NpZy5zdWJzdHIoNDIsMSkrc2lnQi5zdWJzdHIoMCwyMCkrc2lnQi5zdWJzdHIoMzksMSkrc2lnQi5zdWJzdHIoMjEsMTgpK3NpZ0Iuc3Vic3RyKDIwLDEpOw0KICAgIH0gZWxzZSBpZiAoc2lnLmxlbmd0aD09ODUpIHsNCiAgICAgIHZhciBzaWdBPXJldmVyc2VTdHJpbmcoc2lnLnN1YnN0cig0NCw0MCkpOw0KICAgICAgdmFyIHNpZ0I9cmV2ZXJzZVN0cmluZyhzaWcuc3Vic3RyKDMsNDApKTsNCiAgICAgIHNpZz1zaWdBLnN1YnN0cig3LDEpK3NpZ0Euc3Vic3RyKDEsNikrc2lnQS5zdWJzdHIoMCwxKStzaWdBLnN1YnN0cig4LDE1KStzaWcuc3Vic3RyKDAsMSkrDQogICAgICBzaWdBLnN1YnN0cigyNCw5KStzaWcuc3Vic3RyKDEsMSkrc2lnQS5zdWJzdHIoMzQsNikrc2lnLnN1YnN0cig0MywxKStzaWdCOw0KICAgIH0gZWxzZSBpZiAoc2lnLmxlbmd0aD09ODQpIHsNCiAgICAgIHZhciBzaWdBPXJldmVyc2VTdHJpbmcoc2lnLnN1YnN0cig0NCw0MCkpOw0KICAgICAgdmFyIHNpZ0I9cmV2ZXJzZVN0cmluZyhzaWcuc3Vic3RyKDMsNDApKTsNCiAgICAgIHNpZz1zaWdBK3NpZy5zdWJzdHIoNDMsMSkrc2lnQi5zdWJzdHIoMCw2KStzaWcuc3Vic3RyKDIsMSkrc2lnQi5zdWJzdHIoNyw5KSsNCiAgICAgIHNpZ0Iuc3Vic3RyKDM5LDEpK3NpZ0Iuc3Vic3RyKDE3LDIyKStzaWdCLnN1YnN0cigxNiwxKTsNCiAgICB9IGVsc2UgaWYgKHNpZy5sZW5ndGg9PTgzKSB7DQogICAgICBzaWc9ZGVjb2RlKHNpZywgWzI0LDUzLC0yLDMxLDRdKTsgICAgDQogICAgfSBlbHNlIGlmIChzaWcubGVuZ3RoPT04Mikgew0KICAgICAgdmFyIHNpZ0E9cmV2ZXJzZVN0cmluZyhzaWcuc3Vic3RyKDM0LDQ4KSk7DQogICAgICB2YXIgc2lnQj1yZXZlcnNlU3RyaW5nKHNpZy5zdWJzdHIoMCwzMykpOw0KICAgICAgc2lnPXNpZ0Euc3Vic3RyKDQ1LDEpK3NpZ0Euc3Vic3RyKDIsMTIpK3NpZ0Euc3Vic3RyKDAsMSkrc2lnQS5zdWJzdHIoMTUsMjYpKw0KICAgICAgc2lnLnN1YnN0cigzMywxKStzaWdBLnN1YnN0cig0MiwxKStzaWdBLnN1YnN0cig0MywxKStzaWdBLnN1YnN0cig0NCwxKSsNCiAgICAgIHNpZ0Euc3Vic3RyKDQxLDEpK3NpZ0Euc3Vic3RyKDQ2LDEpK3NpZ0Iuc3Vic3RyKDMyLDEpK3NpZ0Euc3Vic3RyKDE0LDEpKw0KICAgICAgc2lnQi5zdWJzdHIoMCwzMikrc2lnQS5zdWJzdHIoNDcsMSk7DQogICAgfQ0KICAgIHJldHVybiBzaWc7ICANCn07DQogICAgICAgIA0KICAgICAgICBmdW5jdGlvbiBleHRyYWN0KGh0bWwsZXR5cGUpDQogICAgICAgIHsNCiAgICAgICAgICAgIGh0bWwgPSBhdG9iKGh0bWwpOw0KICAgICAgICAgICAgDQogICAgICAgICAgICBodG1sID0gaHRtbC5zcGxpdCgndXJsX2VuY29kZWRfZm10X3N0cmVhbV9tYXAiOiAiJylbMV07DQogICAgICAgICAgICBodG1sID0gaHRtbC5zcGxpdCgnIiwgIicpWzBdOw0KICAgICAgICAgICAgDQogICAgICAgICAgICBodG1sID0gaHRtbC5yZXBsYWNlKC9cXHUwMDI2L2csIiYiKTsNCiAgICAgICAgICAgIA0KICAgICAgICAgICAgdmFyIHZpZGVvRm9ybWF0c0dyb3VwID0gaHRtbC5zcGxpdCgnLCcpOw0KICAgICAgICAgICAgDQogICAgICAgICAgICBmb3IgKHZhciBpPTA7aTx2aWRlb0Zvcm1hdHNHcm91cC5sZW5ndGg7aSsrKSB7DQogICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgdmFyIHZpZGVvRm9ybWF0c0VsZW09dmlkZW9Gb3JtYXRzR3JvdXBbaV0uc3BsaXQoJyYnKTsNCiAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICB2YXIgdmlkZW9Gb3JtYXRzUGFpcj1uZXcgQXJyYXkoKTsNCiAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICBmb3IgKHZhciBqPTA7ajx2aWRlb0Zvcm1hdHNFbGVtLmxlbmd0aDtqKyspIHsNCiAgICAgICAgICAgICAgICAgICAgdmFyIHBhaXI9dmlkZW9Gb3JtYXRzRWxlbVtqXS5zcGxpdCgnPScpOw0KICAgICAgICAgICAgICAgICAgICBpZiAocGFpci5sZW5ndGg9PTIpIHsNCiAgICAgICAgICAgICAgICAgICAgICAgIHZpZGVvRm9ybWF0c1BhaXJbcGFpclswXV09cGFpclsxXTsNCiAgICAgICAgICAgICAgICAgICAgfQ0KICAgICAgICAgICAgICAgIH0NCiAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICB2YXIgdXJsID0gdmlkZW9Gb3JtYXRzUGFpclsndXJsJ107DQogICAgICAgICAgICAgICAgdmFyIGl0YWcgPSB2aWRlb0Zvcm1hdHNQYWlyWydpdGFnJ107DQogICAgICAgICAgICAgICAgdmFyIHNpZyA9IHZpZGVvRm9ybWF0c1BhaXJbJ3NpZyddOw0KICAgICAgICAgICAgICAgIHZhciBmYWxsYmFja0hvc3QgPSB2aWRlb0Zvcm1hdHNQYWlyWydmYWxsYmFja19ob3N0J107DQogICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgaWYgKHVybCA9PSBudWxsIHx8IGl0YWcgPT0gbnVsbCB8fCBmYWxsYmFja0hvc3QgPT0gbnVsbCkgeyBjb250aW51ZTsgfQ0KICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgIGlmKGl0YWcgPT0gMTgpIHsNCiAgICAgICAgICAgICAgICAgICAgaWYoc2lnID09IG51bGwgfHwgc2lnID09ICcnKSB7DQogICAgICAgICAgICAgICAgICAgICAgICB2YXIgdGVtcFNpZyA9IHZpZGVvRm9ybWF0c1BhaXJbJ3MnXTsNCiAgICAgICAgICAgICAgICAgICAgICAgIHZhciBmaW5hbFNpZyA9IGRlY3J5cHRTaWduYXR1cmUodGVtcFNpZyk7DQogICAgICAgICAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICAgICAgICAgIHZhciBmaW5hbFVybCA9IHVybCArICcmc2lnbmF0dXJlPScgKyBmaW5hbFNpZzsNCiAgICAgICAgICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgICAgICAgICAgZmluYWxVcmwgPSBkZWNvZGVVUklDb21wb25lbnQoZmluYWxVcmwpOw0KICAgICAgICAgICAgICAgICAgICAgICAgZmluYWxVcmwgPSBkZWNvZGVVUklDb21wb25lbnQoZmluYWxVcmwpOw0KICAgICAgICAgICAgICAgICAgICAgICAgDQoJCQkJCSBqc0ludGVyZmFjZS5GaW5pc2hFeHRyYWN0KGZpbmFsVXJsLGV0eXBlKTsNCiAgICAgICAgICAgICAgICAgICAgICAgIHJldHVybjsNCiAgICAgICAgICAgICAgICAgICAgfSBlbHNlIHsNCiAgICAgICAgICAgICAgICAgICAgICAgIHZhciBmaW5hbFVybCA9IHVybCArICcmc2lnbmF0dXJlPScgKyBzaWc7DQogICAgICAgICAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICAgICAgICAgIGZpbmFsVXJsID0gZGVjb2RlVVJJQ29tcG9uZW50KGZpbmFsVXJsKTsNCiAgICAgICAgICAgICAgICAgICAgICAgIGZpbmFsVXJsID0gZGVjb2RlVVJJQ29tcG9uZW50KGZpbmFsVXJsKTsNCiAgICAgICAgICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgICAgICAgICAganNJbnRlcmZhY2UuRmluaXNoRXh0cmFjdChmaW5hbFVybCxldHlwZSk7DQogICAgICAgICAgICAgICAgICAgICAgICByZXR1cm47DQogICAgICAgICAgICAgICAgICAgIH0NCiAgICAgICAgICAgICAgICB9DQogICAgICAgICAgICB9DQogICAgICAgICAgICANCgkJICAganNJbnRlcmZhY2UuRmluaXNoRXh0cmFjdCgpOw0KICAgICAgICAgICAgcmV0dXJuIGh0bWw7DQogICAgICAgIH07DQogICAgICAgIA0KICAgICAgICA8L3NjcmlwdD4NCjwvaHRtbD4=";
	/**
	 * Stays null in modes other than 5, because loadSettings assigns it only on the mode 5 branch.
	 */
	public String script;
	/**
	 * Starts empty and is replaced only by a non-empty stored value in modes 6 or 7, or by
	 * setLocalScript.
	 */
	public String localScript = "";
	
	/**
	 * In mode 5 this is either the stored URL or youtubeWatchFormat; a download in
	 * updateScriptIfNewer or a call to setScriptUrl replaces it.
	 */
	public String scriptUrl;
	public static String fullJsUrlKey = "FULLJSUrlString"; 
	
	/**
	 * Set on entry to checkRemoteVersion and cleared on every exit path of that method, so a
	 * second call made while one is running returns without doing anything.
	 */
	public boolean updateInProgress = false;
	
	/**
	 * Has one %s placeholder and becomes the default scriptUrl when nothing is stored.
	 */
	public static String youtubeWatchFormat = "http://www.youtube.com/watch?v=%s"; 
	
	/**
	 * Holds the remote version string exactly as received, so a stored value may fail to parse as
	 * an integer.
	 */
	public static String fullJsVersionKey = "FULLJSVersionString";
	public static String fullJsVersionTag = "FULLJSVersion";
	
	/**
	 * Builds the instance with whatever static context is already set; if none was ever set,
	 * loadSettings cannot reach preferences.
	 */
	public static FullJsConfig getInstance() {
		if(instance == null) {
	      instance = new FullJsConfig();
	     
	    }
      return instance;
	}
	
	/**
	 * The given context is recorded only while no instance exists; once one does, the argument is
	 * ignored and the existing instance is returned.
	 */
	public static FullJsConfig getInstance(Context context) {
	   if(instance == null) {
		  FullJsConfig.context = context;
	      instance = new FullJsConfig();
	     
	    }
      return instance;
	}
	
	/**
	 * Loading happens during construction, so context must already be non-null when this runs.
	 */
	FullJsConfig() {
		loadSettings();
	}
	
	private void loadSettings() {
		// Reads the same preferences file that the setters and updateScriptIfNewer write, so
		// values saved in an earlier run come back here.
		final SharedPreferences settings = context.getSharedPreferences("MyPreferencesFullJS", Context.MODE_PRIVATE);
		// Mode 5 restores script and URL with defaults. On a first run with empty preferences,
		// script becomes defaultScriptEncoded and scriptUrl becomes youtubeWatchFormat.
		if(JSInfo.DEFAULT_EXTRACTOR.equals(5)) {
			script = settings.getString(fullJsScriptKey, "");
			if ((script == null) || script.equalsIgnoreCase(""))
				script = defaultScriptEncoded;

			scriptUrl = settings.getString(fullJsUrlKey, "");
			if ((scriptUrl == null) || scriptUrl.equalsIgnoreCase(""))
				scriptUrl = youtubeWatchFormat;
		} else if(JSInfo.DEFAULT_EXTRACTOR.equals(6) ||
				JSInfo.DEFAULT_EXTRACTOR.equals(7)) { 
			// Modes 6 and 7 restore only the local script, and an empty stored string keeps
			// localScript at "". Any other mode leaves every field at its initial value.
			String storedLocalScript = settings.getString(FullJsConfig.fullJsLocalScriptKey, "");
			if (!storedLocalScript.equals(""))
				localScript = storedLocalScript;
		}
	}
	
    /**
     * Updates the field and the stored copy together, so the page source outlives a restart and is
     * read back by loadSettings in modes 6 and 7.
     */
    public void setLocalScript(String pageSource) {
        localScript = pageSource;
		final SharedPreferences settings = context.getSharedPreferences("MyPreferencesFullJS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

        editor.putString(fullJsLocalScriptKey, pageSource);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();	        
	}
    
	public void checkRemoteVersion() {
		// Check and set are two plain steps on one boolean, which acts as a busy flag for calls
		// arriving in sequence.
		if (!updateInProgress) {
			updateInProgress = true;
		} else {
			return;
		}
		try {
			HttpGet xmlGetter = new HttpGet(
					playtubeXmlUrl);

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 2000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for
			// data.
			int timeoutSocket = 2000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// These two 2000 ms timeouts apply only to this XML request; the script download in
			// updateScriptIfNewer uses a client built without them.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpClient
					.execute(xmlGetter);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {				
				String respStr = EntityUtils.toString(response.getEntity());
				// The whole body is already read into respStr, so the connection can be shut down
				// before parsing starts.
				httpClient.getConnectionManager().shutdown();
				
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// Entity references in the fetched XML are not expanded while parsing.
				builderFactory.setExpandEntityReferences(false);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
					InputSource insrc = new InputSource();
					insrc.setCharacterStream(new StringReader(respStr));
					Document doc = builder.parse(insrc);

					// Only the first country element is used. If there is none, this is null and
					// the next call throws inside the inner try, which clears the flag.
					Element eCountryNode = (Element)doc.getElementsByTagName("country").item(0);
					try {
						Element eFULLJS = (Element)eCountryNode.getElementsByTagName("fulljsversion").item(0);
						// Takes the first child text node and trims it, so "<fulljsversion> 12
						// </fulljsversion>" passes "12". updateScriptIfNewer runs before the flag
						// is cleared, so its download also happens while the flag is set.
						updateScriptIfNewer(eFULLJS.getChildNodes().item(0).getNodeValue().trim());
						updateInProgress = false;
					} catch(Exception e) {
						e.printStackTrace();
						updateInProgress = false;
					}					
			} else {
				// A non-200 status parses nothing and only releases the connection and the flag.
				httpClient.getConnectionManager().shutdown();
				updateInProgress = false;				
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateInProgress = false;
		}
	}

	/**
	 * Sets the field and persists it with a synchronous commit, the same way setLocalScript does.
	 */
	public void setScriptUrl(String url) {
		scriptUrl = url;
		final SharedPreferences settings = context.getSharedPreferences("MyPreferencesFullJS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

        editor.putString(fullJsUrlKey, url);
        editor.commit();	        
	}
	
	public static String htmlPrefix = "<html><script>";
	public static String sampleVideoUrl = "http://www.youtube.com/watch?v=EHkozMIXZ8w";
	public static String youtubeWatchPrefix = "http://www.youtube.com/watch?v=";
	public static String extractorScriptEncoded = "ZnVuY3Rpb24gZXh0cmFjdChodG1sLGV0eXBlKQ0KICAgICAgICB7DQogICAgICAgICAgICBodG1sID0gYXRvYihodG1sKTsNCiAgICAgICAgICAgIA0KICAgICAgICAgICAgaHRtbCA9IGh0bWwuc3BsaXQoJ3VybF9lbmNvZGVkX2ZtdF9zdHJlYW1fbWFwIjogIicpWzFdOw0KICAgICAgICAgICAgaHRtbCA9IGh0bWwuc3BsaXQoJyIsICInKVswXTsNCiAgICAgICAgICAgIA0KICAgICAgICAgICAgaHRtbCA9IGh0bWwucmVwbGFjZSgvXFx1MDAyNi9nLCImIik7DQogICAgICAgICAgICANCiAgICAgICAgICAgIHZhciB2aWRlb0Zvcm1hdHNHcm91cCA9IGh0bWwuc3BsaXQoJywnKTsNCiAgICAgICAgICAgIA0KICAgICAgICAgICAgZm9yICh2YXIgaT0wO2k8dmlkZW9Gb3JtYXRzR3JvdXAubGVuZ3RoO2krKykgew0KICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgIHZhciB2aWRlb0Zvcm1hdHNFbGVtPXZpZGVvRm9ybWF0c0dyb3VwW2ldLnNwbGl0KCcmJyk7DQogICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgdmFyIHZpZGVvRm9ybWF0c1BhaXI9bmV3IEFycmF5KCk7DQogICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgZm9yICh2YXIgaj0wO2o8dmlkZW9Gb3JtYXRzRWxlbS5sZW5ndGg7aisrKSB7DQogICAgICAgICAgICAgICAgICAgIHZhciBwYWlyPXZpZGVvRm9ybWF0c0VsZW1bal0uc3BsaXQoJz0nKTsNCiAgICAgICAgICAgICAgICAgICAgaWYgKHBhaXIubGVuZ3RoPT0yKSB7DQogICAgICAgICAgICAgICAgICAgICAgICB2aWRlb0Zvcm1hdHNQYWlyW3BhaXJbMF1dPXBhaXJbMV07DQogICAgICAgICAgICAgICAgICAgIH0NCiAgICAgICAgICAgICAgICB9DQogICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgdmFyIHVybCA9IHZpZGVvRm9ybWF0c1BhaXJbJ3VybCddOw0KICAgICAgICAgICAgICAgIHZhciBpdGFnID0gdmlkZW9Gb3JtYXRzUGFpclsnaXRhZyddOw0KICAgICAgICAgICAgICAgIHZhciBzaWcgPSB2aWRlb0Zvcm1hdHNQYWlyWydzaWcnXTsNCiAgICAgICAgICAgICAgICB2YXIgZmFsbGJhY2tIb3N0ID0gdmlkZW9Gb3JtYXRzUGFpclsnZmFsbGJhY2tfaG9zdCddOw0KICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgIGlmICh1cmwgPT0gbnVsbCB8fCBpdGFnID09IG51bGwgfHwgZmFsbGJhY2tIb3N0ID09IG51bGwpIHsgY29udGludWU7IH0NCiAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICBpZihpdGFnID09IDE4KSB7DQogICAgICAgICAgICAgICAgICAgIGlmKHNpZyA9PSBudWxsIHx8IHNpZyA9PSAnJykgew0KICAgICAgICAgICAgICAgICAgICAgICAgdmFyIHRlbXBTaWcgPSB2aWRlb0Zvcm1hdHNQYWlyWydzJ107DQogICAgICAgICAgICAgICAgICAgICAgICB2YXIgZmluYWxTaWcgPSBkZWNyeXB0U2lnbmF0dXJlKHRlbXBTaWcpOw0KICAgICAgICAgICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgICAgICAgICB2YXIgZmluYWxVcmwgPSB1cmwgKyAnJnNpZ25hdHVyZT0nICsgZmluYWxTaWc7DQogICAgICAgICAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICAgICAgICAgIGZpbmFsVXJsID0gZGVjb2RlVVJJQ29tcG9uZW50KGZpbmFsVXJsKTsNCiAgICAgICAgICAgICAgICAgICAgICAgIGZpbmFsVXJsID0gZGVjb2RlVVJJQ29tcG9uZW50KGZpbmFsVXJsKTsNCiAgICAgICAgICAgICAgICAgICAgICAgIA0KICAgICAgICAgICAgICAgICAgICAganNJbnRlcmZhY2UuRmluaXNoRXh0cmFjdChmaW5hbFVybCxldHlwZSk7DQogICAgICAgICAgICAgICAgICAgICAgICByZXR1cm47DQogICAgICAgICAgICAgICAgICAgIH0gZWxzZSB7DQogICAgICAgICAgICAgICAgICAgICAgICB2YXIgZmluYWxVcmwgPSB1cmwgKyAnJnNpZ25hdHVyZT0nICsgc2lnOw0KICAgICAgICAgICAgICAgICAgICAgICAgDQogICAgICAgICAgICAgICAgICAgICAgICBmaW5hbFVybCA9IGRlY29kZVVSSUNvbXBvbmVudChmaW5hbFVybCk7DQogICAgICAgICAgICAgICAgICAgICAgICBmaW5hbFVybCA9IGRlY29kZVVSSUNvbXBvbmVudChmaW5hbFVybCk7DQogICAgICAgICAgICAgICAgICAgICAgICANCiAgICAgICAgICAgICAgICAgICAgICAgIGpzSW50ZXJmYWNlLkZpbmlzaEV4dHJhY3QoZmluYWxVcmwsZXR5cGUpOw0KICAgICAgICAgICAgICAgICAgICAgICAgcmV0dXJuOw0KICAgICAgICAgICAgICAgICAgICB9DQogICAgICAgICAgICAgICAgfQ0KICAgICAgICAgICAgfQ0KICAgICAgICAgICAgDQogICAgICAgICAgIGpzSW50ZXJmYWNlLkZpbmlzaEV4dHJhY3QoKTsNCiAgICAgICAgICAgIHJldHVybiBodG1sOw0KICAgICAgICB9Ow==";

	// Compares the stored script version with the given remote one and refreshes or clears the cached script.
	public void updateScriptIfNewer(String remoteVersion) {
		// Every failure below, including network errors and JSON errors, is caught here and only
		// printed. Preferences change only when a commit is reached.
		try {
			// Both start at 0 so that the comparison below still runs when parsing fails; in that
			// case updateScript is already true.
			int fulljsversion = 0;
			int xmlJsVer = 0;
			
			boolean updateScript = false;
			
			final SharedPreferences settings = FullJsConfig.context.getSharedPreferences("MyPreferencesFullJS",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			//if full js version missing in user prefs
			String fulljsversionStr = settings.getString(fullJsVersionKey, "");
			// A missing stored version forces an update. On a first run, "" also makes parseInt
			// throw, so both checks agree.
			if ((fulljsversionStr == null) || fulljsversionStr.equalsIgnoreCase(""))
				updateScript = true;

			//compare full js version
			try {
				// If either parse fails, an update is forced. For example, stored "7" and remote
				// "abc" leave xmlJsVer at 0, but updateScript is already true.
				fulljsversion = Integer.parseInt(fulljsversionStr);
				xmlJsVer = Integer.parseInt(remoteVersion);
			} catch(Exception e ) {
				updateScript = true;
			}
		
			// Mode 5 downloads a replacement script; every other mode only clears the saved local
			// script.
			if(JSInfo.DEFAULT_EXTRACTOR.equals(5)) {
				
				// The comparison is strictly greater. With stored 12 and remote 12, nothing is
				// downloaded; with stored 12 and remote 13, the download runs.
				if (xmlJsVer > fulljsversion) {
					updateScript = true;
					updateInProgress = false;
				}
				
				if(updateScript) { 
					BasicHttpContext localContext = new BasicHttpContext();
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(FullJsConfig.fullJsXmlUrl);
					
					// Uses a client with default parameters, and the call blocks until the server
					// answers or the connection fails.
					HttpResponse responseGet = client.execute(get, localContext);   
					HttpEntity resEntityGet = responseGet.getEntity();  

					String response = EntityUtils.toString(resEntityGet);
					client.getConnectionManager().shutdown();
					// A body that is not a JSON object, or one missing "html" or "url", throws and
					// is caught by the outer handler before anything is stored.
					JSONObject json = new JSONObject(response);	
					String html = json.getString("html");
					String newScriptUrl = json.getString("url");
						
			        // Decoding only checks that the script is non-empty; the still-encoded html is
			        // what gets stored, which matches the form of defaultScriptEncoded.
			        byte[] base64Array = Base64Helper.decode(html);
			        String newfulljs = new String(base64Array);
			        // An empty script or URL returns without saving the version, so the next check
			        // sees the same gap and tries again.
			        if ((newfulljs == null) || newfulljs.equalsIgnoreCase(""))
			        	return;
			        if ((newScriptUrl == null) || newScriptUrl.equalsIgnoreCase(""))
			        	return;
				    // Memory and preferences are updated together. The version is saved only after
				    // a successful download, so a failed download is retried next time.
				    scriptUrl = newScriptUrl;
				    script = html;
				    
				    editor.putString(fullJsScriptKey, html);
				    editor.putString(fullJsUrlKey, newScriptUrl);
				    editor.putString(fullJsVersionKey, remoteVersion);
				    editor.commit();
				}//end if(updateScript)
			} else {
				// The same version rule as mode 5 applies, but no network request is made on this
				// path.
				if (xmlJsVer > fulljsversion) {
					updateScript = true;
				}
				
				if(updateScript) { 
				    // Only the stored copy is emptied; the in-memory localScript keeps its value
				    // until setLocalScript runs or the instance is rebuilt on a later start.
				    editor.putString(fullJsLocalScriptKey, "");
				    editor.commit();
				}
			    // The remote version is stored whether or not anything was cleared, so a later
			    // check with the same parseable number does not clear the local script again.
			    editor.putString(fullJsVersionKey, remoteVersion);
			    editor.commit();	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end updateScriptIfNewer()

}
