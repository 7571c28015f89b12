/*
 * Turns a connection's key-file entries into an array of path/password elements, or returns null
 * on the first problem. Enabled entries with a non-empty path take the entry's password, or else
 * one asked from the options for that path. Entries for the same path are then merged when their
 * passwords match and rejected when they differ. Each remaining file must exist, be a regular file
 * and be readable, and is stored under its absolute path. Every failure sets errorCode, reports
 * through the optional sink, and can be read back with getErrorCode.
 */
package qhs.keyfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.codec.api.ConnectionInfo;
import app.codec.api.HeaderResolver;
import app.codec.api.KeyFileEntry;
import app.codec.NameValuePair;
import app.codec.api.NamedElement;
import app.codec.api.ResolveOptions;
import app.codec.api.HeaderWriter;

public class KeyFileResolver implements HeaderResolver
{
	/**
	 * Result of the latest resolveKeyFiles call: 0 on success, otherwise 1000, 1010, 1020, 1030 or
	 * 1040, set just before the matching null return.
	 */
	private int errorCode;

	public KeyFileResolver()
	{
	}

	@Override
	public NamedElement[] resolveKeyFiles(
			HeaderWriter sink,
			ConnectionInfo keyFiles,
			ResolveOptions passwordProvider)
	{
		// Cleared first so that a code left by an earlier failed call does not remain after a
		// later successful one.
		resetErrorCode();

		KeyFileEntry[] keyFileEntries = keyFiles.getKeyFileEntries();

		List<NameValuePair> namedItems = new ArrayList<>();

		try
		{
			for (KeyFileEntry fileEntry : keyFileEntries)
			{
				if (!fileEntry.isEnabled())
				{
					continue;
				}

				if (fileEntry.getFilePath() == null)
				{
					continue;
				}

				if (fileEntry.getFilePath().length() <= 0)
				{
					continue;
				}

				String filePath = fileEntry.getFilePath();

				String password = fileEntry.getPassword();
				// An empty stored password counts as missing. If the provider also gives null or
				// empty, the whole resolve stops, not just this entry.
				if (null == password || password.isEmpty())
				{
					password = passwordProvider.getPassword(filePath);
					if (null == password || password.isEmpty())
					{
						errorCode = 1000;

						if (null != sink)
						{
							sink.showError(
									"错误：未输入解密“" + filePath + "”密钥库文件的密码。");
						}

						return null;
					}
				}

				namedItems.add(new NameValuePair(filePath, password));
			}

			// 清除相同密钥文件路径的重复项目；同一路径密码不同时报错
			for (int indexNameValuePair1 = 0;
					indexNameValuePair1 < namedItems.size(); indexNameValuePair1++)
			{
				NameValuePair nameValuePair1
						= namedItems.get(indexNameValuePair1);
				if (null == nameValuePair1)
				{
					continue;
				}

				// Paths are compared exactly as entered, before they are made absolute. Later
				// matches are set to null rather than removed so both loop indices stay valid; for
				// example, A,B,A with equal passwords becomes A,B,null.
				for (int indexNameValuePair2 = indexNameValuePair1 + 1;
						indexNameValuePair2 < namedItems.size(); indexNameValuePair2++)
				{
					NameValuePair nameValuePair2
							= namedItems.get(indexNameValuePair2);
					if (null == nameValuePair2)
					{
						continue;
					}

					String localPath = nameValuePair1.getPath();
					String localPassword = nameValuePair1.getPassword();

					String peerPath = nameValuePair2.getPath();
					String peerPassword = nameValuePair2.getPassword();

					if (localPath.equals(peerPath))
					{
						if (!localPassword.equals(peerPassword))
						{
							errorCode = 1010;

							if (null != sink)
							{
								sink.showError(
										"错误：使用2个以上不同的密码解密" + localPath + "文件。");
							}

							return null;
						}
						else
						{
							// 清除数据
							namedItems.set(indexNameValuePair2, null);
						}
					}
				} // indexNameValuePair2
			} // indexNameValuePair1

			// 删除已经标记的数据
			for (int indexNameValuePair = namedItems.size() - 1;
					0 <= indexNameValuePair; indexNameValuePair--)
			{
				// Walking backwards means each removal only shifts elements that were already
				// checked.
				if (null == namedItems.get(indexNameValuePair))
				{
					namedItems.remove(indexNameValuePair);
				}
			}

			for (int indexNameValuePair = 0;
					indexNameValuePair < namedItems.size();
					indexNameValuePair++)
			{
				NameValuePair nameValuePair
						= namedItems.get(indexNameValuePair);

				String filePath = nameValuePair.getPath();
				String password = nameValuePair.getPassword();

				// The checks run in the order exists, is a file, readable, and the first one that
				// fails ends the call.
				File file = new File(filePath);
				if (!file.exists())
				{
					errorCode = 1020;

					if (null != sink)
					{
						sink.showError("错误：“" + filePath + "”文件不存在。");
					}
					return null;
				}

				if (!file.isFile())
				{
					errorCode = 1030;

					if (null != sink)
					{
						sink.showError("错误：“" + filePath + "”不是一个文件。");
					}
					return null;
				}

				if (!file.canRead())
				{
					errorCode = 1040;

					if (null != sink)
					{
						sink.showError("错误：“" + filePath + "”文件不可读。");
					}
					return null;
				}

				// A relative entry is resolved here against the current working directory.
				namedItems.set(indexNameValuePair,
						new NameValuePair(file.getAbsolutePath(), password));
			} // indexNameValuePair

			NamedElement[] namedItemArray = new NamedElement[namedItems.size()];
			for (int index = 0; index < namedItems.size(); index++)
			{
				namedItemArray[index] = namedItems.get(index);
			}

			return namedItemArray;
		} // try block
		finally
		{
			// Runs on every exit, including the early null returns; the array returned on success
			// holds its own references to the elements.
			namedItems.clear();
		}
	}

	private void resetErrorCode()
	{
		errorCode = 0;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
