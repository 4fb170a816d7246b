/*
 * Abstract base combining AbstractService with Observer2; declares no members.
 */
package core;

import app.indicator.Observer2;

public abstract class AbstractHandler extends AbstractService implements Observer2 {
}
