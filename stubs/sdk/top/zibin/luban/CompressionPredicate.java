// Stand-in for Luban (top.zibin:Luban), which no registry serves here:
// says which paths are compressed; the others are handed back as they are.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
