package qhs.interfaces;

import java.nio.ByteBuffer;

/**
 * 文件内容
 */
public interface File {

	/**
	 * 关闭内容
	 */
	public void close();

	/**
	 * 文件大小
	 */
	public long size();

	/**
	 * 读取数据
	 * 
	 * @param output 提取文件的数据
	 * 
	 * @return 提取到的数据的长度
	 */
	public int read(java.nio.ByteBuffer output);

	/**
	 * 是否已经关闭
	 */
	public boolean isClosed();

	/**
	 * 文件上次修改的时间（毫秒）
	 */
	public long lastModified();

}
