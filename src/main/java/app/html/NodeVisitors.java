/*
 * Static helpers that walk a jsoup tree from a root with a NodeVisitor; headVisit is a default
 * head step that does nothing.
 */
package app.html;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public abstract class NodeVisitors {

    public static void visitTree(NodeVisitor nodeVisitor, Node root){
        NodeTraversor.traverse(nodeVisitor,root);
    }
    // 空实现
    public static void headVisit(NodeVisitor nodeVisitor, Node node, int depth){
    }
}
