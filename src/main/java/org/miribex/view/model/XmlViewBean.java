package org.miribex.view.model;

/**
 * The bean of the page listing a file's charts; the charts themselves are read from the cache.
 */
public class XmlViewBean extends MiribexBean {
}
