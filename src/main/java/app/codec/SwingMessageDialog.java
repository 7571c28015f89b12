/*
 * Shows a message in a Swing dialog with the error icon. If the dialog fails, only the message
 * text goes to standard output, without the title. showError goes through showMessage with a fixed
 * title.
 */
package app.codec;

import javax.swing.JOptionPane;

import app.codec.api.HeaderWriter;

public class SwingMessageDialog implements HeaderWriter
{
    @Override
    public void showMessage( String message, String title )
    {
        try
        {
            // This call blocks until the user closes the dialog; with a null parent, Swing uses a
            // default frame.
            JOptionPane.showMessageDialog( null, message, title, JOptionPane.ERROR_MESSAGE );
        }
        catch ( Throwable ex )
        {
            // Fall back to the console when no dialog can be shown.
            System.out.println( message );
        }
    }

    @Override
    public void showError( String message )
    {
        showMessage( message, "错误" );
    }
}
