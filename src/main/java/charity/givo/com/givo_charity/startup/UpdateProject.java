/*
 * Declares UpdateProject, an empty public class with no members.
 */
package charity.givo.com.givo_charity.startup;

public class UpdateProject {}
