/*
 * Reads the username, domain and preshared key from a credentials response into one
 * IedCredentialItem. The response is checked by validateResponse before parsing. Each value is
 * taken from the text of the element with that name.
 */
package com.velvebex.xmlparser;

import android.content.Context;

import com.velvebex.apphandler.ApplicationHandler;
import com.velvebex.apphandler.IedCredentialItem;
import com.velvebex.ui.VelveBexApplication;
import com.velvebex.utilities.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * To parse Ied credentials xml
 */
public class IedCredentialsParserImpl extends BaseXmlParser {

  private ApplicationHandler appHandler;

  /**
   * constructor of IedCredentialsParserImpl
   * 
   * @param context
   */
  public IedCredentialsParserImpl(Context context) {
    appHandler = ((VelveBexApplication) context.getApplicationContext()).getAppHandler();
  }

  /**
   * To parse Ied credentials xml.
   * 
   * @param inStream
   * @throws AppException
   */
  @Override
  public IedCredentialItem parseIedCredentials(InputStream inStream) throws AppException {

    String xmlSource = appHandler.getXmlSource(inStream);
    
    // validateResponse sits outside the try block, so its AppException reaches the caller without
    // being remapped.
    validateResponse(xmlSource);

    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser parser = factory.newPullParser();
      parser.setInput(new StringReader(xmlSource));

      int event = parser.getEventType();
      String tagName = null;
      IedCredentialItem iedCredentialItem = null;

      while (event != XmlPullParser.END_DOCUMENT) {

        switch (event) {

          case XmlPullParser.START_TAG:
            tagName = parser.getName();
            break;

          case XmlPullParser.TEXT:
            // The item is made on the first text event of any kind, including whitespace, so null
            // is returned only for a document without text; otherwise fields with no matching
            // element are never set here.
            if (iedCredentialItem == null) {
              iedCredentialItem = new IedCredentialItem();
            }

            // tagName is cleared at end tags, so whitespace between elements reaches no setter.
            if ("username".equals(tagName)) {
              // A repeated element overwrites the earlier value, so the last one wins.
              iedCredentialItem.setUsername(parser.getText());

            } else if ("domain".equals(tagName)) {
              iedCredentialItem.setDomain(parser.getText());

            } else if ("presharedkey".equals(tagName)) {
              iedCredentialItem.setPresharedKey(parser.getText());
            }
            break;

          case XmlPullParser.END_TAG:
            tagName = null;
            break;

        }
        event = parser.next();
      }
      return iedCredentialItem;

    } catch (XmlPullParserException e) {
      // Parser and I/O failures become AppException message keys.
      throw new AppException("xmlPullParserException");
    } catch (IOException io) {
      throw new AppException("xmlParserIOException");
    }
  }
}
