/*
 * Abstract base that adds nothing to the core.BaseComponent it extends.
 */
package base;

public abstract class BaseComponent extends core.BaseComponent {



}
