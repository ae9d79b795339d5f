/*
 * Turns a course XML stream into a Course holding its id, a title in the interface language, and
 * its learning units. The units are kept both in a list in document order and in a map keyed by
 * unit id. parseCourse builds a DOM, reads the top-level values, then walks every learning_unit
 * element and fills one Unit per element, using readChildText to pick the child named after a
 * language code. Any failure, including a missing node, leaves parseCourse as a RuntimeException
 * wrapping the cause.
 */
package com.pelbeza.android.data.parser;

import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Unit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML parser for the low-level data structure of a course, so
 * meaning everything inside of a "course_learn.xml" file.
 */
public final class CourseParser {

	/**
	 * A unit id starting with this text marks a grammar unit: "1004" gives true, "0110" gives
	 * false.
	 */
	private static String grammarUnitPrefix = "10";

	/**
	 * Read the content of the given input stream and parse/create a Course object from it.
	 * @param instream
	 * @param interfaceLanguageCode - the currently active interface language
	 */
	public static Course parseCourse(InputStream instream, String interfaceLanguageCode) {

		DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();

		// do not load external entities or DTDs
		try {
			// Each feature is set in turn; if one is refused, the rest of this block is skipped
			// and parsing goes on with the factory's defaults for the remaining ones.
			bf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			bf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			bf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ignored) {
			// the parser does not support these features
		}

		Course course = new Course();

		try {
			DocumentBuilder builder = bf.newDocumentBuilder();

			Document dom = builder.parse(instream);

			Element root = dom.getDocumentElement();

			//remember the course ID
			Element courseId = (Element) root.getElementsByTagName("course_id").item(0);
			// Takes the first course_id anywhere below the root; if it is missing or empty, the
			// null node raises an exception that ends the parse.
			course.cid = courseId.getFirstChild().getNodeValue();

			// Title
			NodeList descriptions = root.getElementsByTagName("course_title");
			// The title is optional: with no course_title element the field stays as the Course
			// constructor left it.
			if (descriptions != null && descriptions.item(0) != null) {
				course.title = readChildText(descriptions.item(0), interfaceLanguageCode);
			}

			// Units
			NodeList objects = root.getElementsByTagName("learning_unit");
			// Both collections are sized to the number of learning_unit elements, found at any
			// depth below the root.
			course.unitMap = new HashMap<String, Unit>(objects.getLength());
			course.unitList = new ArrayList<Unit>(objects.getLength());

			for (int i = 0; i < objects.getLength(); i++) {
				Unit unit = new Unit(course);

			    // Only direct children are scanned; whitespace text nodes are named #text and
			    // match none of the tags below.
			    NodeList prop = objects.item(i).getChildNodes();

			    for (int j = 0; j < prop.getLength(); j++) {

			    	Node thisNode = prop.item(j);

			    	String nmn = thisNode.getNodeName();

			    	if ( nmn.equalsIgnoreCase("lu_id")) {
	    				unit.uid = thisNode.getFirstChild().getNodeValue();
	    			} else if ( nmn.equalsIgnoreCase("lu_image")) {
	    				unit.image = thisNode.getFirstChild().getNodeValue();
	    			} else if (nmn.equalsIgnoreCase("lu_topic")) {
	    				unit.topic = readChildText(thisNode, interfaceLanguageCode);
	    			} else if (nmn.equalsIgnoreCase("lu_content")) {
	    				unit.content = readChildText(thisNode, interfaceLanguageCode);
	    			}
			    }

			    // Relies on lu_id having been read in the loop above, so this must stay after it;
			    // the free flag that follows goes by position alone, so elements 0 to 4 in
			    // document order are free whatever their ids.
			    unit.isGrammarUnit = unit.uid.startsWith(grammarUnitPrefix);

			    // FREEMIUM STUFF
			    // Unit is free if within first 5 units of course
			    unit.free = i < 5;

			    // keep a reference to it in our course object
			    course.unitMap.put(unit.uid, unit);
			    // The list keeps every unit in order, while the map holds only the last unit seen
			    // for a repeated lu_id.
			    course.unitList.add(unit);
			}

			return course;

		} catch (Exception ex) {
			// Parse errors and the null-node cases above all leave here as one unchecked exception
			// with the cause kept.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns the text of the first direct child whose name equals localChildName ignoring case,
	 * so a child named EN matches "en"; returns null when no child matches, and throws when the
	 * matching child has no content.
	 */
	private static String readChildText(Node parent, String localChildName) {

		String result = null;

		//find the child node with the given name
		NodeList childs = parent.getChildNodes();
	    for (int i = 0; i < childs.getLength(); i++) {
	    	Node childNode = childs.item(i);
	    	if (localChildName.equalsIgnoreCase(childNode.getNodeName())) {
	    		Node textNode = childNode.getFirstChild();
	    		result = textNode.getNodeValue();
	    		// Stops at the first match, so a repeated language child is ignored.
	    		break;
	    	}
	    }

		return result;
	}
}
