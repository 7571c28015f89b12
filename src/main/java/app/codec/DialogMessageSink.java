package app.codec;

import javax.swing.JOptionPane;

import app.codec.api.HeaderWriter;

public class DialogMessageSink implements HeaderWriter {

    @Override
    public void writeName(String name) {
        writeHeader(name, "错误");
    }

    // Shows an error dialog; falls back to the console where no dialog can be shown.
    @Override
    public void writeHeader(String name, String header) {
        try{
            // The null parent centres the dialog on screen. The call blocks until the user closes
            // it.
            JOptionPane.showMessageDialog(null, name,
                                            header, JOptionPane.ERROR_MESSAGE);
        }
        catch(Throwable th){
            // Only the name is printed; the header is dropped.
            System.out.println(name);
        }
    }
    
}
