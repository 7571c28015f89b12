package app.codec;

import javax.swing.JOptionPane;

import qhs.ui.ErrorNotifier;

public class SwingMessageDialog implements ErrorNotifier
{
    @Override
    public void showError( String message, String title )
    {
        try
        {
            // A null parent gives a dialog with no owner window. Any Throwable, such as a headless
            // environment, falls back to printing only the message, without the title.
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
        showError( message, "错误" );
    }
}
