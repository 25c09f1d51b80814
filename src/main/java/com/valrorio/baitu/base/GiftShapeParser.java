/*
 * Reads an XML stream into a list of Point objects, one per <point> element, and keeps the layout
 * values from the <points> element in fields. parse walks the pull events once: the document start
 * creates the list, each <point> start tag builds a Point from its x and y attributes, and the
 * matching end tag appends it. The getters return what the latest parse stored, so call them after
 * parse.
 */
package com.valrorio.baitu.base;

import android.graphics.Point;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GiftShapeParser {
	/**
	 * These four fields are set only from attributes of a <points> element and are not reset when
	 * parse starts, so a document without that element leaves earlier values or zero.
	 */
	private int left;
	private float ratio;
	private int centerX;
	private int topY;
	public List<Point> parse(InputStream is) throws Exception{   
        List<Point> points = null;   
        Point point = null;   
        int i = 0;
 
        XmlPullParser  parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例   
        parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式   
         
        // The first event after setInput is START_DOCUMENT, which creates the result list, so a
        // document with no <point> tags returns an empty list.
        int eventType = parser.getEventType();   
        while (eventType != XmlPullParser.END_DOCUMENT) {   
            switch (eventType) {   
                case XmlPullParser.START_DOCUMENT:   
                    points = new ArrayList<Point>();   
                    break;   
                case XmlPullParser.START_TAG:   
                	  if (parser.getName().equals("point")) {   
                          point = new Point();   
                       
                          // Attribute names match ignoring case; a missing coordinate stays 0, and
                          // a non-integer value throws NumberFormatException out of parse.
                          // Example: <point x="10" y="20"/> gives Point(10, 20).
                          for (i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equalsIgnoreCase("x"))
                            	point.x = Integer.parseInt(parser.getAttributeValue(i));
                            else if (parser.getAttributeName(i).equalsIgnoreCase("y"))
                            	point.y = Integer.parseInt(parser.getAttributeValue(i));
                          } 

                          // Leaves the switch, so a <point> tag is never also checked as <points>.
                          break;   
                      }   

                      if (parser.getName().equals("points")) {   
                    		for (i = 0; i < parser.getAttributeCount(); i++) {

		                         if (parser.getAttributeName(i).equalsIgnoreCase("cx"))
		                        	 centerX = Integer.parseInt(parser.getAttributeValue(i));
		                         else if (parser.getAttributeName(i).equalsIgnoreCase("ty"))
		                        	 topY = Integer.parseInt(parser.getAttributeValue(i));
		                         else if (parser.getAttributeName(i).equalsIgnoreCase("left"))
		                        	 left = Integer.parseInt(parser.getAttributeValue(i));
		                         else if (parser.getAttributeName(i).equalsIgnoreCase("ratio"))
		                        	 ratio = Float.parseFloat(parser.getAttributeValue(i));

                         }
                    		break;
                      }
               
                     
                   	  break;   
                case XmlPullParser.END_TAG:   
                    // A self-closing <point/> still fires START_TAG then END_TAG, so it is added
                    // here like any other.
                    if (parser.getName().equals("point")) {   
                    	points.add(point);
                        point = null;   
                    }   
                    break;   
            }   
            eventType = parser.next();   
        }   
        return points;   
    }  
	public int getCenterX() {
		return centerX;
	}
	public int getTopY() {
		return topY;
	}
	public int getLeft() {
		return left;
	}
	public float getRatio() {
		return ratio;
	}
}
