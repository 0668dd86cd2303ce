/*
 * Static helpers that run a jsoup NodeFilter over a tree from a given root; headFilter is a
 * default answer that keeps traversal going for every node.
 */
package app.html;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeFilter;
import org.jsoup.select.NodeTraversor;

public abstract class NodeFilters {

    public static void filterTree(NodeFilter nodeFilter, Node root){
        NodeTraversor.filter(nodeFilter,root);
    }
    // 默认不过滤，继续遍历
    public static NodeFilter.FilterResult headFilter(NodeFilter nodeFilter, Node node, int depth){
        return NodeFilter.FilterResult.CONTINUE;
    }
}
