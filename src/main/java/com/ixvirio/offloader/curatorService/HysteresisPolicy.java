/*
 * Holds a hysteresis policy as named ranges, each a map of attribute names to values, read from
 * and written to a flat XML document of attributed elements under one root. parseFlatXml turns the
 * XML into that map, and replacePolicy and addToPolicy load the result into the mHysteresis field.
 * encodeFlatXml turns the map back into XML, and parcelling uses this XML form. matchKeyInRange
 * picks the range whose from/to bounds hold a numeric key. get, set and the key-set accessors give
 * WifiHysteresis access to single attributes.
 */
package com.ixvirio.offloader.curatorService;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HysteresisPolicy implements Parcelable {

    private static final String TAG = "HysteresisPolicy";
    /**
     * Maps range name to attribute map; values parsed from XML are Strings, while values added
     * with set keep their own type until the policy is parcelled and reparsed.
     */
    private final HashMap<String,HashMap<String,Object>> mHysteresis;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public HysteresisPolicy createFromParcel(Parcel in) {
            return new HysteresisPolicy( in );
        }

        public HysteresisPolicy[] newArray(int size) {
            return new HysteresisPolicy[size];
        }
    };

    public HysteresisPolicy() {
        mHysteresis = new HashMap<String,HashMap<String,Object>>();
    }

    public HysteresisPolicy(String xml) {
        mHysteresis = new HashMap<String,HashMap<String,Object>>();
        Log.d(TAG,xml);
        if ( xml != null && !xml.isEmpty() )
        {
            replacePolicy(xml);
        }
    }

    /**
     * Create an xml encoded string.
     *
     * Attribute names are written as they are; values are escaped.
     *
     * @param structure A flat data structure.
     * @return The policy as a xml doc.
     */
    final private String encodeFlatXml( HashMap<String,HashMap<String,Object>> structure, String DocName ) {
        StringBuilder rv = new StringBuilder("<");
        rv.append(DocName).append(">");
        // Elements and attributes come out in HashMap iteration order, not sorted; for example a
        // range low with from 0 and to 0.5 gives <low from="0" to="0.5" />.
        for ( String element : structure.keySet() )
        {
            rv.append("<").append(element).append(" ");
            for ( String attribute : structure.get(element).keySet() )
            {
                rv.append(attribute).append("=")
                   .append("\""+TextUtils.htmlEncode(structure.get(element).get(attribute).toString())+"\" ");
            }
            rv.append("/>");
        }
        rv.append("</").append(DocName).append(">");
        return rv.toString();
    }

    /**
     * Each element with attributes becomes one entry keyed by a tag name, with every attribute
     * kept as a String; elements without attributes, such as the root, add nothing. On a parse or
     * read error the error is logged and the entries found so far are returned, so the result is
     * never null.
     */
    final public HashMap<String,HashMap<String,Object>> parseFlatXml( String value ) {

        HashMap<String,HashMap<String,Object>> rv = new HashMap<String,HashMap<String,Object>>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(value));
            int eventType = xpp.getEventType();

            HashMap<String,Object> element = null ;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch ( eventType ) {
                case XmlPullParser.START_DOCUMENT:
                    Log.d(TAG,"Start document");
                    break;
                case XmlPullParser.END_DOCUMENT:
                    Log.d(TAG,"End document");
                    break;
                case XmlPullParser.START_TAG:
                    // Only one element is open at a time: tags that open while element is set are
                    // skipped, so children of an attributed element are ignored.
                    if ( element == null ) {
                        Log.d(TAG,"Start tag "+xpp.getName());
                        element = new HashMap<String,Object>();
                        int c = xpp.getAttributeCount();
                        Log.d(TAG,"attr count =  "+c);
                        if ( c == 0 ) {
                            // ensure the element is removed if there are no attributes
                            element = null;
                        }
                        for ( int i = 0 ; i < c ; i++ ) {
                            String name = xpp.getAttributeName(i);
                            String val  = xpp.getAttributeValue(i);
                            if ( name != null && val != null ) {
                                Log.d(TAG,"adding attribute "+name+"="+val);
                                element.put(name, val);
                            }
                        }
                    } else {
                        Log.d(TAG,"Non flat xml not supported - ignoring"+xpp.getName());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Log.d(TAG,"End tag "+xpp.getName());
                    if ( element != null ) {
                        // The attributes are filed under the name of the next end tag, which for a
                        // self-closing element is its own name. A later element with the same name
                        // replaces an earlier one.
                        rv.put(xpp.getName(), element);
                        element = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                    Log.d(TAG,"Text "+xpp.getText());
                    break;
                }
                eventType = xpp.next();
            }
        } catch ( XmlPullParserException e ) {
            Log.e(TAG,"PullParserException:",e);
        } catch ( IOException e ) {
            Log.e(TAG,"IOException:",e);
        }
        return rv;
    }

    /**
     * Return a xml version of the policy stored.
     *
     * @returns The XML version fo the policy.
     */
    public String getPolicyAsXml() {
        return encodeFlatXml(mHysteresis,"HysteresisPolicy");
    }

    /**
     * Add the given XML encoded policy to the in memory structure.
     * @param xml
     */
    public void addToPolicy( String xml )
    {
        // A range already present is replaced whole, not merged attribute by attribute.
        mHysteresis.putAll(parseFlatXml(xml));
    }

    public void replacePolicy ( String xml )
    {
        // An empty result, from empty or unreadable XML, keeps the current policy rather than
        // clearing it.
        HashMap<String,HashMap<String,Object>> v = parseFlatXml(xml);
        if ( !v.isEmpty()  ) {
            clearPolicy();
            mHysteresis.putAll(v);
        }
    }

    public void clearPolicy() {
        mHysteresis.clear();
    }

    // The policy is parcelled as its XML form
    public void writeToParcel(Parcel dest, int flags) {
        // Only the XML goes into the parcel, so the private Parcel constructor reparses it and
        // every value comes back as a String; for example, an Integer 3 stored earlier with set
        // returns as "3".
        dest.writeString(getPolicyAsXml());
    }

    private HysteresisPolicy( Parcel in ) {
        this(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accepts a Double, an Integer or numeric text, so "0.25" gives 0.25; null, any other type or
     * unparsable text gives null.
     */
    final private Double doubleOf( Object o )
    {
       Double d = null;
       try {
           d = (Double)o;
       } catch ( ClassCastException e ) {
           try {
               Integer i = (Integer)o;
               d=i.doubleValue();
           } catch ( ClassCastException f ) {
               try {
                   String s=(String)o;
                   d = Double.valueOf(s);
               } catch ( Exception g ) {
               }
           }
       }
       return d;
    }

    /**
     * Ranges are half-open: with from 0 and to 0.5, a key of 0.49 matches and 0.5 does not. Ranges
     * are tried in HashMap order and the first hit wins, so overlapping ranges give no fixed
     * choice. The search stops and returns null at the first range lacking a usable from or to,
     * even if a later range would match.
     */
    final public String matchKeyInRange( double keyValue ) {
        Double fromValue,toValue;
        Log.d(TAG,"Attempting to match:"+keyValue);
        Log.d(TAG,"Set size=:"+mHysteresis.size());
        for ( String modeName : mHysteresis.keySet() ) {
            HashMap<String,Object> modeSettings = mHysteresis.get(modeName);
            fromValue = doubleOf(modeSettings.get(WifiHysteresis.FROM));
            toValue   = doubleOf(modeSettings.get(WifiHysteresis.TO));
            if (fromValue!=null) {
                if ( toValue != null) {
                    if ( keyValue >= fromValue && keyValue < toValue  ) {
                        Log.d(TAG,"VALUE"+keyValue+" in range "+fromValue+"-"+toValue);
                        return modeName;
                    } else {
                        Log.d(TAG,"VALUE"+keyValue+" not in range "+fromValue+"-"+toValue);
                        continue;
                    }
                } else {
                    Log.d(TAG,"VALUE"+keyValue +" to value is null ");
                    break;
                }
            } else {
                Log.d(TAG,"VALUE"+keyValue+" from value is null ");
                break;
            }
        }
        return null;
    }

    public Set<String> getAllRanges() {
        Log.d(TAG,"getAllRanges ()");
        // This is the live key view, so later changes to the policy show through it.
        return mHysteresis.keySet();
    }

    public Set<String> getAllAttributes( String range )
    {
        Log.d(TAG,"getAllAttributes ('"+range+"')");
        HashMap<String,Object> r = mHysteresis.get(range);
        return r != null ? r.keySet() : null ;
    }

    public Object get( String range, String attribute ) {
        Log.d(TAG,"get ('"+range+"','"+attribute+"')");
        HashMap<String,Object> r = mHysteresis.get(range);
        return r != null ? r.get(attribute) : null ;
    }

    /**
     * An unknown range is created empty and the call repeats once to store the value; the result
     * is the attribute's previous value, or null.
     */
    public Object set( String range, String attribute, Object value )  {
        Log.d(TAG,"set ('"+range+"','"+attribute+"',='"+value+"')");
        Object o = null;
        try {
            HashMap<String,Object> r = mHysteresis.get(range);
            if ( r == null ) {
                mHysteresis.put(range,new HashMap<String,Object>());
                o = set(range,attribute,value);
            }  else {
                o = r.put(attribute,value);
            }
        } catch ( Exception e ) {
            Log.e(TAG,"can not add to hysteresis policy",e);
        }
        return o;
    }
}
