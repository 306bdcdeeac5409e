/*
 * Lifecycle and push contract for a connector; every method returns an int.
 */
package org.brivolia.pink.m.ws;

public interface WsConnector
{
    public int configure();
    public int initialize();
    public int pushAction(String action);
    public int push(String msg);
    public int terminate();
}
