/*
 * Abstract subclass of the tab library class, adding no members.
 */
package tabs;

public abstract class TabLayoutBase extends com.ogaclejapan.smarttablayout.utils.a_2 {
}
