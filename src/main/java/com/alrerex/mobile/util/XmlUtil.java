/*
 * Parses whole XML streams into lists of app entities. Each of the four public methods builds a
 * fresh DOM parser, reads the entire stream, and collects every element with the caller's tag
 * name. For each match it creates one entity and fills it from the text of named child elements.
 * The only shared state is the log tag. The favorite-group parser also needs a Context, because it
 * turns a resource name from the XML into a localized string.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.util.Log;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.ClubCover;
import com.alrerex.mobile.dataprovider.entity.FavoriteGroupItem;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.uicompoent.component.ExpressionBar;
import com.alrerex.mobile.uicompoent.fragment.FavoriteFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * xml文件相关的解析
 */
public class XmlUtil {

	/**
	 * Every catch block below logs under this tag, the simple class name "XmlUtil".
	 */
	private final static String LOGTAG = XmlUtil.class.getSimpleName();

	/**
	 * Builds one ExpressionBar per matched element. It reads type and the three 0/1 flags as
	 * integers, and icon and fileName as raw text.
	 */
	public ArrayList<ExpressionBar> getExpressionBarsFromXml(InputStream is,
			String nodeName) {
		ArrayList<ExpressionBar> types = new ArrayList<ExpressionBar>();
		// Only newDocumentBuilder and parse throw the caught exceptions, and both run before the
		// loop. So any caught failure returns an empty list, never a partial one.
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(is);
			// 通过文档对象得到它的根结点
			Element root = doc.getDocumentElement();
			// 得到根结点下所有名为nodeName的子结点
			NodeList list = root.getElementsByTagName(nodeName);
			// getElementsByTagName matches descendants at any depth, in document order. A matching
			// element nested inside another match therefore becomes a separate entry.
			for (int i = 0; i < list.getLength(); i++) {
				ExpressionBar expressionBar = new ExpressionBar();
				Element exp = (Element) list.item(i);

				// item(0) takes the first "type" descendant. getFirstChild reads only the first
				// text node, so a value split by a comment is cut short.
				Element type = (Element) exp.getElementsByTagName("type")
						.item(0);
				// Integer.parseInt throws the unchecked NumberFormatException on text such as
				// "abc". None of the catches below handle it, so it reaches the caller.
				expressionBar.setType(Integer.parseInt(type.getFirstChild()
						.getNodeValue()));
				Element icon = (Element) exp.getElementsByTagName("icon")
						.item(0);
				expressionBar.setIcon(icon.getFirstChild().getNodeValue());
				Element fileName = (Element) exp.getElementsByTagName(
						"fileName").item(0);
				expressionBar.setFileName(fileName.getFirstChild()
						.getNodeValue());

				Element isLocal = (Element) exp.getElementsByTagName("isLocal")
						.item(0);
				// The flag maps "1" to true and "0" to false. Any other integer, e.g. "2", matches
				// neither branch, so setLocal is never called and the bar keeps whatever value it
				// was constructed with.
				if (1 == Integer.parseInt(isLocal.getFirstChild().getNodeValue())) {
					expressionBar.setLocal(true);
				} else if (0 == Integer.parseInt(isLocal.getFirstChild()
						.getNodeValue())) {
					expressionBar.setLocal(false);
				}
				Element isFree = (Element) exp.getElementsByTagName("isFree")
						.item(0);
				// Same 0/1 mapping as isLocal. The text is parsed twice when the first comparison
				// fails.
				if (1 == Integer.parseInt(isFree.getFirstChild().getNodeValue())) {
					expressionBar.setFree(true);
				} else if (0 == Integer.parseInt(isFree.getFirstChild()
						.getNodeValue())) {
					expressionBar.setFree(false);
				}
				Element isDownload = (Element) exp.getElementsByTagName(
						"isDownload").item(0);
				// Same 0/1 mapping for isDownload. Unrecognised integers leave the field
				// untouched.
				if (1 == Integer.parseInt(isDownload.getFirstChild()
						.getNodeValue())) {
					expressionBar.setDownload(true);
				} else if (0 == Integer.parseInt(isDownload.getFirstChild()
						.getNodeValue())) {
					expressionBar.setDownload(false);
				}
				// Bars are appended in document order, so list index i matches the i-th element
				// returned by getElementsByTagName.
				types.add(expressionBar);
			}

		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (SAXException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e(LOGTAG, e.getMessage());
		}

		return types;
	}

	/**
	 * Builds one Expression per matched element. Only type is parsed as an integer; pic_m, pic_b,
	 * name and number stay as text.
	 */
	public ArrayList<Expression> getExpressionsFromXml(InputStream is,
			String nodeName) {
		ArrayList<Expression> types = new ArrayList<Expression>();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(is);
			// 通过文档对象得到它的根结点
			Element root = doc.getDocumentElement();
			// 得到根结点下所有名为nodeName的子结点
			NodeList list = root.getElementsByTagName(nodeName);
			for (int i = 0; i < list.getLength(); i++) {
				Expression expression = new Expression();
				Element exp = (Element) list.item(i);

				Element type = (Element) exp.getElementsByTagName("type")
						.item(0);
				expression.setType(Integer.parseInt(type.getFirstChild()
						.getNodeValue()));
				Element pic_m = (Element) exp.getElementsByTagName("pic_m")
						.item(0);
				expression.setPic_m(pic_m.getFirstChild().getNodeValue());
				Element pic_b = (Element) exp.getElementsByTagName("pic_b")
						.item(0);
				expression.setPic_b(pic_b.getFirstChild().getNodeValue());
				Element name = (Element) exp.getElementsByTagName("name")
						.item(0);
				expression.setName(name.getFirstChild().getNodeValue());
				Element number = (Element) exp.getElementsByTagName("number")
						.item(0);
				// number stays a String, so a value like "007" keeps its leading zeros.
				expression.setNumber(number.getFirstChild().getNodeValue());

				types.add(expression);
			}

		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (SAXException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e(LOGTAG, e.getMessage());
		}

		return types;
	}

	/**
	 * Builds one ClubCover per matched element from its coverNumber and coverName children.
	 * Nothing is parsed numerically.
	 */
	public ArrayList<ClubCover> getClubCoverFromXml(InputStream is,
			String nodeName) {
		ArrayList<ClubCover> types = new ArrayList<ClubCover>();
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(is);
			// 通过文档对象得到它的根结点
			Element root = doc.getDocumentElement();
			// 得到根结点下所有名为nodeName的子结点
			NodeList list = root.getElementsByTagName(nodeName);
			for (int i = 0; i < list.getLength(); i++) {
				ClubCover clubCover = new ClubCover();
				Element exp = (Element) list.item(i);

				// The XML tag names carry a "cover" prefix that the setters lack: coverNumber
				// feeds setNumber and coverName feeds setName.
				Element number = (Element) exp.getElementsByTagName(
						"coverNumber").item(0);
				clubCover.setNumber(number.getFirstChild().getNodeValue());
				Element name = (Element) exp
						.getElementsByTagName("coverName").item(0);
				clubCover.setName(name.getFirstChild().getNodeValue());

				types.add(clubCover);
			}

		} catch (IOException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (SAXException e) {
			Log.e(LOGTAG, e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e(LOGTAG, e.getMessage());
		}

		return types;
	}

    /**
     * Builds one FavoriteGroupItem per matched element. It needs a Context to turn the text
     * element's resource name into a displayed string.
     */
    public ArrayList<FavoriteGroupItem> getFavoriteGroupItemsFromXml(Context context,InputStream is,
                                                    String nodeName) {
        ArrayList<FavoriteGroupItem> favoriteGroupItems = new ArrayList<FavoriteGroupItem>();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = db.parse(is);
            // 通过文档对象得到它的根结点
            Element root = doc.getDocumentElement();
            // 得到根结点下所有名为nodeName的子结点
            NodeList list = root.getElementsByTagName(nodeName);
            for (int i = 0; i < list.getLength(); i++) {
                FavoriteGroupItem favoriteGroupItem = new FavoriteGroupItem();
                Element exp = (Element) list.item(i);

                // The text element's value must exactly equal a field name in the imported app
                // R.string class.
                Element text = (Element) exp.getElementsByTagName("text").item(0);
                try {
                    // "text" holds the name of a string resource, resolved via reflection
                    Field field = R.string.class.getField(text.getFirstChild().getNodeValue());
                    // For a static field, Field.getInt ignores its object argument, so the new
                    // R.string instance only satisfies the signature.
                    int r_id = field.getInt(new R.string());
                    // The resolved id is looked up through the Context, so the string follows the
                    // device's current locale.
                    String content = context.getResources().getString(r_id);
                    favoriteGroupItem.setText(content);
                } catch (DOMException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                Element contentType =(Element) exp.getElementsByTagName("contentType").item(0);
                // Matching is exact and case-sensitive. "vedio" is the spelling that selects
                // TYPE_VIDEO, and "location" selects TYPE_LOACATION. Any unlisted value, e.g.
                // "Video", leaves the content type unset.
                if (contentType.getFirstChild().getNodeValue().equals("all")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_ALL);
                } else if (contentType.getFirstChild().getNodeValue().equals("text")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_TEXT);
                } else if (contentType.getFirstChild().getNodeValue().equals("image")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_IMAGE);
                } else if (contentType.getFirstChild().getNodeValue().equals("audio")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_AUDIO);
                } else if (contentType.getFirstChild().getNodeValue().equals("location")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_LOACATION);
                } else if (contentType.getFirstChild().getNodeValue().equals("image_text")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_IMAGE_TEXT);
                } else if (contentType.getFirstChild().getNodeValue().equals("note")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_NOTE);
                } else if (contentType.getFirstChild().getNodeValue().equals("vedio")) {
                    favoriteGroupItem.setContextType(FavoriteFragment.ContentType.TYPE_VIDEO);
                }

                // Items are appended in document order whether or not their text or content type
                // was set.
                favoriteGroupItems.add(favoriteGroupItem);
            }

        } catch (IOException e) {
            Log.e(LOGTAG, e.getMessage());
        } catch (SAXException e) {
            Log.e(LOGTAG, e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e(LOGTAG, e.getMessage());
        }

        // Returns an empty list when building the parser or parsing failed, since those steps run
        // before any item is added.
        return favoriteGroupItems;

    }
}
