/*
 * Abstract tree node with a parent and a title; hasParent checks whether the parent is non-null.
 */
package tree;

public abstract class TreeNode {
    public abstract TreeNode getParent();

    public boolean hasParent() {
        return getParent() != null;
    }

    public abstract String getTitle();

}
