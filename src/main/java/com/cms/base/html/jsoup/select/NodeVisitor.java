package com.cms.base.html.jsoup.select;

import org.jsoup.nodes.Node;

/**
 * A simple visitor callback interface that gets called while walking the DOM.
 */
public interface NodeVisitor extends org.jsoup.select.NodeVisitor {

    /**
     Callback for when a node is first encountered in the tree.
     @param node the node we are arriving at
     @param depth the depth of the node, relative to the root node. E.g., the root node has depth 0.
     */
    void head(Node node, int depth);

    /**
     Callback for when a node is last encountered in the tree, after its entire subtree has been
     iterated.
     @param node the node we are leaving
     @param depth the depth of the node, relative to the root node. E.g., the root node has depth 0.
     */
    void tail(Node node, int depth);
}
