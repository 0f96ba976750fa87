/*
 * Downloads an XML ad configuration on a background thread and copies the text of six known
 * elements into inherited string fields. loadAdConfig starts the thread and returns at once, so
 * those fields change some time after the call. The pull parser handles events in order: a
 * recognised start tag sets one of six flags, the next text event writes into the matching field
 * and clears that flag, and any other start tag clears all flags. If a parse or I/O exception is
 * caught, all six fields are set to "0".
 */
package app.ads2;

import android.os.Build;
import android.util.Log;

import com.oopiee.escape5.ControlActivities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends ControlActivities to reach the string fields the parser writes (clearAdNumber,
 * backAdNumber, adNetworkType, adNumber, hintNoAdNumber, adPhase); the int fields below are
 * one-shot selectors holding 0 or 1.
 */
public class AdConfigLoader extends ControlActivities {

    //标记下一段文本属于哪个标签
    public int clearNext;
    public int backNext;
    public int foregroundNext;
    public int rewardedVideoNext;
    public int hintNoAdNext;
    public int prologueAdNext;

    /**
     * No handle to the thread is kept and nothing signals completion, so code reading the ad
     * fields right after this returns still sees their earlier values. Each call starts a new
     * thread and a new download.
     */
    public void loadAdConfig(){
        //开启线程解析XML
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can close it whether parsing
                // finishes or throws.
                InputStream is = null;
                try
                {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = factory.newPullParser();
                    URL url;
                    //SDK 28 及以上使用 HTTPS
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                        url = new URL("https://config.example/ad/escape5android.xml");
                    }else{
                        url = new URL("http://config.example/ad/escape5android.xml");
                    }
                    // No connect or read timeout is set, so a stalled server blocks this worker
                    // thread.
                    is = url.openConnection().getInputStream();
                    // The encoding is passed explicitly, so the bytes are decoded as UTF-8.
                    xmlPullParser.setInput(is,"UTF-8");
                    // Before the first next() call the event is START_DOCUMENT, so the first pass
                    // of the loop takes that branch.
                    int eventType = xmlPullParser.getEventType();

                    // Each pass handles the current event and then advances with next() at the
                    // bottom; an exception from next() leaves the loop for the catch blocks.
                    while(eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch (eventType)
                        {
                            case XmlPullParser.START_DOCUMENT:

                                System.out.println("Start document");

                                break;

                            case XmlPullParser.START_TAG:

                                // Each recognised tag sets its own flag to 1 and the other five to
                                // 0, so at most one flag is set when text arrives. For example
                                // <back>2</back> sets backNext to 1, then the text event stores
                                // "2" in backAdNumber.
                                if ("clear".equals(xmlPullParser.getName()))
                                {
                                    clearNext = 1;
                                    backNext = 0;
                                    foregroundNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else if ("back".equals(xmlPullParser.getName()))
                                {
                                    backNext = 1;
                                    clearNext = 0;
                                    foregroundNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else if ("foreground".equals(xmlPullParser.getName()))
                                {
                                    foregroundNext = 1;
                                    backNext = 0;
                                    clearNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else if ("rewardedvideo".equals(xmlPullParser.getName()))
                                {
                                    foregroundNext = 0;
                                    backNext = 0;
                                    clearNext = 0;
                                    rewardedVideoNext = 1;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else if ("hintnoad".equals(xmlPullParser.getName()))
                                {
                                    foregroundNext = 0;
                                    backNext = 0;
                                    clearNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 1;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else if ("prologuead".equals(xmlPullParser.getName()))
                                {
                                    foregroundNext = 0;
                                    backNext = 0;
                                    clearNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 1;
                                    System.out.println("Start tag "+xmlPullParser.getName());
                                }
                                else
                                {
                                    // An unrecognised tag, such as a wrapping root element, clears
                                    // all flags so its text or whitespace is stored in no field.
                                    clearNext = 0;
                                    backNext = 0;
                                    foregroundNext = 0;
                                    rewardedVideoNext = 0;
                                    hintNoAdNext = 0;
                                    prologueAdNext = 0;
                                    System.out.println("Start tag " +" break"+xmlPullParser.getName());
                                }

                                break;

                            case XmlPullParser.TEXT:

                                System.out.println("Text "+xmlPullParser.getText());
                                // Text events carry no tag name, so the flag set by the latest
                                // start tag picks the target field, and the text is stored as-is
                                // without trimming. Clearing the flag after the write keeps only
                                // the first text event after the tag; with an empty element like
                                // <clear/>, the flag stays set past the end tag, so whitespace
                                // before the next start tag would be stored.
                                if(clearNext == 1){
                                    clearAdNumber=xmlPullParser.getText();
                                    Log.d("adnum1", "adnum1"+"="+clearAdNumber);
                                    clearNext = 0;
                                }
                                if(backNext == 1){
                                    backAdNumber=xmlPullParser.getText();
                                    Log.d("adnum2", "adnum2"+"="+backAdNumber);
                                    backNext = 0;
                                }
                                if(foregroundNext == 1){
                                    // The target is chosen by flag, not by name: foreground text
                                    // goes to adNetworkType, rewardedvideo text to adNumber and
                                    // prologuead text to adPhase.
                                    adNetworkType=xmlPullParser.getText();
                                    Log.d("adnum3", "adnum3"+"="+adNetworkType);
                                    foregroundNext = 0;
                                }
                                if(rewardedVideoNext == 1){
                                    adNumber=xmlPullParser.getText();
                                    Log.d("adnum4", "adnum4"+"="+adNumber);
                                    rewardedVideoNext = 0;
                                }
                                if(hintNoAdNext == 1){
                                    hintNoAdNumber=xmlPullParser.getText();
                                    Log.d("hintnoadnum", "hintnoadnum"+"="+hintNoAdNumber);
                                    hintNoAdNext = 0;
                                }
                                if(prologueAdNext == 1){
                                    adPhase=xmlPullParser.getText();
                                    Log.d("prologueadnum", "prologueadnum"+"="+adPhase);
                                    prologueAdNext = 0;
                                }

                                break;

                            // End tags leave the flags alone; a flag is cleared only by a text
                            // event or the next start tag.
                            case XmlPullParser.END_TAG:

                                System.out.println("End tag "+xmlPullParser.getName());

                                break;

                            default:

                                break;
                        }

                        eventType = xmlPullParser.next();
                    }
                }
                catch (XmlPullParserException e)
                {
                    e.printStackTrace();
                    Log.d("printStackTrace", "XmlPullParserException");
                    // All six fields become "0", including any already read from this document
                    // before the failure. A document that parses cleanly but lacks a tag instead
                    // leaves that field untouched.
                    clearAdNumber= "0";
                    backAdNumber = "0";
                    adNetworkType = "0";
                    adNumber = "0";
                    hintNoAdNumber = "0";
                    adPhase = "0";

                }
                catch (IOException e)
                {
                    // Also reached when the URL or connection fails, since MalformedURLException
                    // is an IOException; the same "0" fallback applies.
                    e.printStackTrace();
                    Log.d("printStackTrace", "IOException");
                    clearAdNumber= "0";
                    backAdNumber = "0";
                    adNetworkType = "0";
                    adNumber = "0";
                    hintNoAdNumber = "0";
                    adPhase = "0";

                }
                finally
                {
                    // is stays null when the failure happened before a stream was obtained, such
                    // as when the parser factory or connection throws.
                    if (is != null) {
                        try {
                            // An exception while closing is swallowed, so it cannot replace the
                            // values already set.
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Printed after success and after a caught exception alike; other exceptions
                // escape run before reaching it.
                System.out.println("End document");
            }
        });
        // Running the work on this thread keeps the network read off the main thread, where
        // Android throws NetworkOnMainThreadException.
        thread.start();
    }
}
