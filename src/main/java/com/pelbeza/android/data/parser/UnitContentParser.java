/*
 * Fills a Unit from its content XML: a dialog, up to three questions, and a list of entities. Text
 * held per language is read twice through readChildText. One read uses the course language given
 * by the caller and the other the interface language taken from the application singleton, filling
 * paired plain and Native fields. Questions read only the block under the child named after the
 * course language. Fields are assigned to the unit as each section finishes, so a failure partway
 * leaves earlier sections set and surfaces as a RuntimeException.
 */
package com.pelbeza.android.data.parser;

import com.pelbeza.android.data.Dialog;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Question;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML parser for the data structure of a course learning unit
 */
public final class UnitContentParser {

	/**
	 * Read the content of the given input stream and parse/create a Unit from it.
	 * @param unit - optional: if specified, this Unit object will be populated, if null, a new one will be created
	 */
	public static void parseUnitContent(InputStream instream, String courseLanguageCode, Unit unit) {

		DocumentBuilderFactory bf = DocumentBuilderFactory.newInstance();

		// do not load external entities or DTDs
		try {
			// A refused feature skips the rest of this block; parsing then uses the factory
			// defaults for those features.
			bf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			bf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			bf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ignored) {
			// the parser does not support these features
		}

		// With no unit given, a new one with no course is filled instead.
		if (unit == null) {
			unit = new Unit(null);
		}

		try {
			//the interface language, used for the native translations
			String interfaceLanguageCode = PelbezaApplication.getInstance().getInterfaceLanguage();

			DocumentBuilder builder = bf.newDocumentBuilder();

			Document dom = builder.parse(instream);

			Element root = dom.getDocumentElement();

			// ---------------- Dialog ----------------------
			Dialog dialog = new Dialog(unit);

			// Title and text are optional; audio is not.
			NodeList descriptions = root.getElementsByTagName("diag_title");
			if (descriptions != null && descriptions.item(0) != null) {
				dialog.title = readChildText(descriptions.item(0), courseLanguageCode);
				dialog.titleNative = readChildText(descriptions.item(0), interfaceLanguageCode);
			}

			Element info = (Element) root.getElementsByTagName("diag_audio").item(0);
			// The first diag_audio element must exist and have content, otherwise the parse fails
			// here.
			dialog.audio = info.getFirstChild().getNodeValue();

			descriptions = root.getElementsByTagName("diag_text");
			if (descriptions != null && descriptions.item(0) != null) {
				dialog.text = readChildText(descriptions.item(0), courseLanguageCode);
				dialog.textNative = readChildText(descriptions.item(0), interfaceLanguageCode);
			}

			// Attached before questions are read, so the unit keeps this dialog even if a later
			// section throws.
			unit.dialog = dialog;

			// ----------------- Questions -----------------------
			NodeList objects = root.getElementsByTagName("question");

			// The array always has three slots; the i-th question element goes to slot i, and with
			// fewer elements the remaining slots stay null.
			unit.questions = new Question[3];

			for (int i = 0; i < objects.getLength(); i++) {
				Question question = new Question(unit);

			    NodeList prop = objects.item(i).getChildNodes();

			    for (int j = 0; j < prop.getLength(); j++) {

			    	Node el = prop.item(j);

			    	// Only the child named after the course language is read, so a child named FR
			    	// matches "fr"; other language blocks are skipped.
			    	if (el.getNodeName().equalsIgnoreCase(courseLanguageCode)) {

			    		NodeList langProps = el.getChildNodes();

			    		for (int k = 0; k < langProps.getLength(); k++) {
			    			Node n = langProps.item(k);
			    			String child = n.getNodeName();

			    			if (child.equalsIgnoreCase("q_question")) {

			    				question.question = n.getFirstChild().getNodeValue();

		    				} else if (child.equalsIgnoreCase("q_answer_1")) {

		    					// q_answer_1 to q_answer_3 go to answer slots 0 to 2.
		    					question.answers[0] = n.getFirstChild().getNodeValue();
		    				} else if (child.equalsIgnoreCase("q_answer_2")) {
				    			question.answers[1] = n.getFirstChild().getNodeValue();
		    				} else if (child.equalsIgnoreCase("q_answer_3")) {
				    			question.answers[2] = n.getFirstChild().getNodeValue();
		    				}
		    			}
		    		}
		    	}

				// Stored by position, so the order of question elements sets the order of
				// questions.
				unit.questions[i] = question;
			}

			// Entities
			NodeList entityNodes = root.getElementsByTagName("entity");

			// Entities keep document order.
			Vector<Entity> entities = new Vector<Entity>();
			for (int i = 0; i < entityNodes.getLength(); i++) {

				Entity entity = new Entity(unit);

			    NodeList prop = entityNodes.item(i).getChildNodes();

			    for (int j = 0; j < prop.getLength(); j++) {

			    	Node tmp = prop.item(j);
			    	String nmn = tmp.getNodeName();

			    	if ( nmn.equalsIgnoreCase("ent_img") ) {
			    		entity.image = tmp.getFirstChild().getNodeValue();
			    	} else if ( nmn.equalsIgnoreCase("ent_phrase_audio") ) {
			    		entity.phraseAudio = tmp.getFirstChild().getNodeValue();
			    	} else if ( nmn.equalsIgnoreCase("ent_keyphrase_audio") ) {
			    		entity.keyphraseAudio = tmp.getFirstChild().getNodeValue();
			    	} else if (nmn.equalsIgnoreCase("ent_phrase")) {
			    		// Each phrase element holds one child per language; a language with no
			    		// child leaves its field null.
			    		entity.phrase = readChildText(tmp, courseLanguageCode);
						entity.phraseNative = readChildText(tmp, interfaceLanguageCode);
					} else if (nmn.equalsIgnoreCase("ent_keyphrase")) {
						entity.keyphrase = readChildText(tmp, courseLanguageCode);
						entity.keyphraseNative = readChildText(tmp, interfaceLanguageCode);
					}
			    }

			    entities.add(entity);
			}

			// Set only after every entity has parsed, so on failure the unit keeps whatever
			// entities it had before.
			unit.entities = entities;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same lookup as in CourseParser: the first direct child named like localChildName ignoring
	 * case gives its first child's value, or null if none matches.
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
	    		break;
	    	}
	    }

		return result;
	}
}
