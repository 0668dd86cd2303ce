/*
 * Abstract type combining MainDispatcher with DelaySupport; isMissing tests for it.
 */
package coroutines;

import core.DelaySupport;
import core.MainDispatcher;

abstract class MissingMainDispatcher extends MainDispatcher implements DelaySupport {
}
