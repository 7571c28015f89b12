package app.codec;

import javax.swing.JOptionPane;

import app.codec.api.HeaderWriter;

public class DialogMessageSink implements HeaderWriter {

    @Override
    public void showError(String message) {
        showMessage(message, "错误");
    }

    // Shows an error dialog; falls back to the console where no dialog can be shown.
    @Override
    public void showMessage(String message, String title) {
        try{
            // The null parent centres the dialog on screen. The call blocks until the user closes
            // it.
            JOptionPane.showMessageDialog(null, message,
                                            title, JOptionPane.ERROR_MESSAGE);
        }
        catch(Throwable th){
            // Only the message is printed; the title is dropped.
            System.out.println(message);
        }
    }
    
}
