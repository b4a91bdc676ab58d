/*
 * Lets a tag check itself, failing with TagValidationException.
 */
package info.informatica.html.tag;

public interface ValidatingTag 
{
    void validate() throws TagValidationException;
}
