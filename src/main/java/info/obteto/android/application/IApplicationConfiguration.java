package info.obteto.android.application;

/**
 * Marks the object an application builds in getInitConfiguration and hands out through getConfiguraion.
 */
public interface IApplicationConfiguration {
}
