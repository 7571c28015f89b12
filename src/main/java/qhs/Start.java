package qhs;

import java.awt.Font;
import java.lang.reflect.Method;

import javax.swing.UIManager;

public class Start {
	private static final String ENTRY_CLASS_NAME = "qhs.y4b8mkmzcb8txl2rsdef.fxkwdoe3xsdad891zgpz";
	private static final String ENTRY_METHOD_NAME = "cahp56nl521i4x20p8yc";
	
	public static void main(String[] args){
		//设置服务器线程的名称
		Thread.currentThread().setName("qhs");
		
		//设置系统UI字体
		UIManager.put("swing.boldMetal", Boolean.FALSE);  
		Font font = new Font("DialogInput", Font.PLAIN, 14);  
		UIManager.put("OptionPane.messageFont", font);  
		UIManager.put("OptionPane.buttonFont", font);
		
		//调用真正的程序入口
		try {
			// The entry method is looked up by name and must take a single String[] parameter; the
			// entry class needs a no-argument constructor.
			Class<?> clazz = Class.forName(ENTRY_CLASS_NAME);
			Method method = clazz.getDeclaredMethod(ENTRY_METHOD_NAME, new String[]{}.getClass());
			method.invoke(clazz.newInstance(), new Object[]{args});
		} catch(Throwable x){
			x.printStackTrace();
			System.exit(1);
		} finally {
			// Exit code is 0 once the entry method returns, 1 after a failure, and any other
			// running threads are stopped then.
			System.exit(0);
		}
	}
}
