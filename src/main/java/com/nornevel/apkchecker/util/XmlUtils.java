/*
 * DOM helpers that parse a file to its root element, find the first direct child element with a
 * given tag, or collect all descendant elements with a tag.
 */
package com.nornevel.apkchecker.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

	/** 文件的根节点，解析失败返回null */
	public static Element getRootElementFromFile(File file){
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 第一个名为name的子节点 */
	public static Element getChildElement(Element parent, String name){
		// Walks only direct children and skips text and comment nodes, unlike getElements, which
		// searches the whole subtree.
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node instanceof Element && name.equals(node.getNodeName())){
				return (Element) node;
			}
		}
		return null;
	}

	/** 所有名为name的节点 */
	public static List<Element> getElements(Element parent, String name){
		List<Element> list = new ArrayList<Element>();
		// getElementsByTagName returns a live list in document order; copying it gives a fixed
		// list.
		NodeList nodes = parent.getElementsByTagName(name);
		for(int i = 0; i < nodes.getLength(); i++){
			list.add((Element) nodes.item(i));
		}
		return list;
	}
}
