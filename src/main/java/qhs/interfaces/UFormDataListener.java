/*
 * Declares callbacks that each receive a parsed name or value as a char buffer and length, and
 * each return a boolean.
 */
package qhs.interfaces;

public interface UFormDataListener {

    public abstract boolean parsedValue(char buf[], int len);

    public abstract boolean parsedName(char buf[], int len);


}
