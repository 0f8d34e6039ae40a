package org.miribex.view.model;

/**
 * The bean of pages that need nothing beyond an error: the error page itself.
 */
public class GenericBean extends MiribexBean {
}
