/*
 * Buffers input for a block cipher so that a subclass's encryptBlock or decryptBlock runs once per
 * full block gathered in inBuf, and copies each result out of outBuf. The processBytes overloads
 * push data through whole blocks and keep any remainder in inBuf across calls. The doFinal
 * overloads hand the rest to encryptFinal or decryptFinal, which pad or unpad the last block and
 * then reset the buffer. startMode sets the mode, clears the buffered state and initialises the
 * engine, and the mode then decides which final path runs. Each argument failure stores a numeric
 * code in errorCode just before throwing IllegalArgumentException.
 */
package app.codec;

import app.codec.api.BlockCipher;
import app.codec.api.CipherParameters;
import app.codec.api.KeyParameter;

/**
 * 分组密码的缓冲处理:输入数据凑满一个数据块后交由子类加解密,
 * 结束时按填充方式处理最后的数据块。
 */
public abstract class BufferedBlockCipher {
    /**
     * Mode values accepted by startMode and passed on to engine.init; workingMode starts as
     * ENCRYPT_MODE.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    /**
     * Code of the last failure, set just before each exception thrown by the checks here; reset
     * and startMode leave it alone, so it keeps the latest failure until setErrorCode changes it.
     */
    protected int errorCode = 0;
    protected final BlockCipher engine;//实际的加密引擎
    protected final int blockSize;//数据块的长度(字节)
    protected final byte[] inBuf;//输入数据的缓存
    protected final byte[] outBuf;//输出数据的缓存
    /**
     * Next free index in inBuf. Between calls it stays in 0..blockSize-1, because a full buffer is
     * processed and set back to 0 at once; only in decrypt mode with padding does a full last block
     * wait in inBuf (bufOff blockSize) for doFinal, which removes its padding.
     */
    private int bufOff = 0;//缓存inBuf的下一个输入数据的下标位置
    /**
     * Set by processBytes once encrypt mode has produced blocks, so doFinal with an empty buffer
     * still runs encryptFinal and writes a padding block instead of returning nothing.
     */
    private boolean dataProcessed = false;//加密已处理过数据,结束时仍需输出填充块
    private final BlockPadding padding;//分组填充方式
    private int workingMode = ENCRYPT_MODE;//加解密模式

    public int getErrorCode() {
        return this.errorCode;
    }

    //处理输入的数据——将凑满的数据块的运算结果写入out
    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws Throwable {
        //检查输入数据合法性
        checkOutputArgs(in, inOff, len, out, outOff);
        //需要处理的数据长度为0时,直接退出
        if (len == 0)
            return 0;
        int resultLen = 0;
        //缓存的inBuf里面没有足够的数据可以加解密，直接将来源数据都写入缓存inBuf就行了
        if (bufOff + len < blockSize) {
            // With less than one block in total the bytes only join inBuf; e.g. blockSize 16,
            // bufOff 5 and len 10 leave bufOff 15 and return 0.
            for (int i = 0; i < len; i++)
                inBuf[bufOff++] = in[inOff + i];
            return 0;
        }
        //计算可以获得的明文(密文)块个数(先将缓存inBuf里面的补齐)
        int resultBlockCount = (bufOff + len) / blockSize;
        // Room is checked for every whole block the input could complete, e.g. bufOff 10 and len
        // 40 with blockSize 16 need 3 blocks (48 bytes) from outOff; in decrypt mode with padding
        // one block may be held back, so fewer bytes than reserved can be written.
        if (resultBlockCount * blockSize > out.length - outOff) {
            this.errorCode = 6000;
            throw new IllegalArgumentException("output error.");
        }
        // Counts the bytes of in already copied into inBuf.
        int pos = 0;
        //分组加密输入的数据
        while (true) {
            //先读取输入缓存数据到inBuf,直到缓存inBuf里面的数据块满了,或者将来源输入数据in加密完
            while (bufOff < blockSize && pos < len) {
                inBuf[bufOff++] = in[inOff + pos++];
            }
            //缓存inBuf满了,进行加解密
            if (bufOff == blockSize && (pos < len || this.workingMode == ENCRYPT_MODE || this.padding == null)) {
                // A full block is processed unless it holds the last input bytes in decrypt mode
                // with padding; that block stays in inBuf with bufOff blockSize so decryptFinal
                // can unpad it. With bufOff 0 and len 32 in that mode, the first block is
                // decrypted, the second is held, and 16 is returned.
                if (this.workingMode == ENCRYPT_MODE) {
                    encryptBlock();
                } else {
                    decryptBlock();
                }
                //将结果写入到输出缓存
                for (int i = 0; i < blockSize; i++)
                    out[resultLen++ + outOff] = outBuf[i];
                //重置缓存inBuf的输入坐标
                bufOff = 0;
            } else {
                // Reached when the input is used up and inBuf holds either a partial block or a
                // held full block.
                break;
            }
        }
        // In encrypt mode bufOff is always below blockSize after the loop, so this records that a
        // block was already produced.
        if (bufOff != blockSize && this.workingMode == ENCRYPT_MODE) {
            dataProcessed = true;
        }
        return resultLen;
    }

    //初始化加解密模式和密钥
    public abstract void init(int workingMode, KeyParameter parameter);

    //初始化加解密模式、密钥和初始化向量
    public abstract void init(int workingMode, KeyParameter parameter, CipherParameters cipherParameters);

    public abstract void init(int workingMode, KeyParameter parameter,
                              CipherParameters cipherParameters, StreamCipher streamCipher);

    public abstract void init(int workingMode, KeyParameter parameter, StreamCipher streamCipher);

    //加解密输入的数据
    protected abstract void encryptBlock() throws Throwable;

    /**
     * Like encryptBlock, it works on the full block in inBuf; its result is read from outBuf right
     * after the call.
     */
    protected abstract void decryptBlock() throws Throwable;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    //处理输入的数据——获取运算结果(加解密后的数据)
    public byte[] processBytes(byte[] in) throws Throwable {
        //没有数据直接退出
        if (in == null) {
            // Null input sets code 5000; an empty array returns an empty result and leaves the
            // buffer as it was.
            this.errorCode = 5000;
            throw new IllegalArgumentException("5-1.");
        }
        byte[] out;
        if (in.length == 0) {
            return new byte[0];
        }
        //计算可以获得的明文(密文)块个数(先将缓存inBuf里面的和输入的数据一同计算)
        int outLen = bufOff + in.length;
        //输入的数据连一组块大小都不够,直接将来源数据都写入缓存inBuf之后就直接退出
        if (outLen < blockSize) {
            // bufOff plus the input length stays below blockSize here, so inBuf cannot overflow.
            bufferInput(in, 0, in.length);
            return new byte[0];
        }
        //可以写入的块个数
        int outBlockCount = outLen / blockSize;
        //可以写入的字节数
        out = new byte[outBlockCount * blockSize];
        // The array is sized to the whole blocks; a last block held back for doFinal is cut off.
        return java.util.Arrays.copyOf(out, processBytes(in, 0, in.length, out, 0));
    }

    //将输入的数据in,从inOff下标开始的len个字节写入到加密缓存inBuf
    private void bufferInput(byte[] in, int inOff, int len) {
        // Callers make sure bufOff + len is below blockSize, so no bounds check is made here.
        for (int i = 0; i < len; i++) {
            inBuf[bufOff++] = in[inOff++];
        }
    }

    /**
     * Writes from index 0 of out.
     */
    public int processBytes(byte[] in, int inOff, int len, byte[] out) throws Throwable {
        return processBytes(in, inOff, len, out, 0);
    }

    /**
     * The block size is read once from the engine and sizes both buffers; a null padding makes
     * both final steps require whole blocks and skips padding and unpadding.
     */
    public BufferedBlockCipher(BlockCipher engine, BlockPadding padding) {
        if (engine == null) {
            // A null engine throws with code 0.
            this.errorCode = 0;
            throw new IllegalArgumentException("1-1.");
        }
        this.engine = engine;
        this.padding = padding;
        blockSize = engine.getBlockSize();
        inBuf = new byte[blockSize];
        outBuf = new byte[blockSize];
    }

    //结束加解密,获取缓存inBuf中剩余数据的运算结果
    public byte[] doFinal() throws Throwable {
        byte[] out;
        //输出数据最多可以有的块的个数
        int outBlockCount = bufOff / blockSize + 1;
        int resultLen = 0;
        if (this.workingMode == ENCRYPT_MODE) {
            // An empty buffer only yields output when blocks were produced earlier, because a
            // padding block is still owed.
            if (bufOff == 0 && !dataProcessed) {
                return new byte[0];
            }
            out = new byte[outBlockCount * blockSize];
            resultLen = encryptFinal(null, 0, 0, out, 0);
        } else {
            // Decrypt has nothing to finish with an empty buffer; a partial block makes
            // decryptFinal throw code 10001.
            if (bufOff == 0) {
                return new byte[0];
            }
            out = new byte[outBlockCount * blockSize];
            resultLen = decryptFinal(null, 0, 0, out, 0);
        }
        //截取有效数据
        byte[] result = new byte[resultLen];
        for (int i = 0; i < result.length; i++)
            result[i] = out[i];
        return result;
    }

    //加密或解密最后输入的数据,并将结果写入out的outOff位置
    public int doFinal(byte[] in, int inOff, int len, byte[] out, int outOff) throws Throwable {
        checkOutputArgs(in, inOff, len, out, outOff);
        if (this.workingMode == ENCRYPT_MODE) {
            // Same empty checks as doFinal(); the room left in out is checked inside the final
            // step.
            if (len == 0 && bufOff == 0 && !dataProcessed) {
                return 0;
            }
            return encryptFinal(in, inOff, len, out, outOff);
        } else {
            if (len == 0 && bufOff == 0) {
                return 0;
            }
            return decryptFinal(in, inOff, len, out, outOff);
        }
    }

    //加密或解密来自最后一个输入的数据或者是最后一个输入数据加上目前在填充缓存器中持有的
    public byte[] doFinal(byte[] in) throws Throwable {
        // Unlike the ranged overloads this skips checkInputArgs, so an empty array is accepted and
        // counts as no new input.
        if (in == null) {
            this.errorCode = 7000;
            throw new IllegalArgumentException("5-1.");
        }
        byte[] out;
        //输出数据最多可以有的块的个数
        int total = in.length + bufOff;
        // Room for every whole block of total plus one; e.g. bufOff 5 and 20 bytes with blockSize
        // 16 give 25/16 + 1 = 2 blocks, the size encryptFinal demands when padding is set.
        int outBlockCount = total / blockSize + 1;
        int resultLen = 0;
        //最终明文(密文)的大小
        if (this.workingMode == ENCRYPT_MODE) {
            if (total == 0 && !dataProcessed) {
                return new byte[0];
            }
            out = new byte[outBlockCount * blockSize];
            resultLen = encryptFinal(in, 0, in.length, out, 0);
        } else {
            //没有待解密的数据
            if (total == 0) {
                return new byte[0];
            }
            out = new byte[outBlockCount * blockSize];
            resultLen = decryptFinal(in, 0, in.length, out, 0);
        }
        //截取有效数据
        byte[] result = new byte[resultLen];
        for (int i = 0; i < result.length; i++)
            result[i] = out[i];
        return result;
    }

    //检查输入的数据
    private void checkInputArgs(byte[] in, int inOff, int len) {
        if (in == null) {
            this.errorCode = 3000;
            throw new IllegalArgumentException("5-1.");
        }
        if (inOff < 0) {
            this.errorCode = 3001;
            throw new IllegalArgumentException("5-2.");
        }
        // The offset must index into the array, so an empty array fails here even with len 0.
        if (inOff >= in.length) {
            this.errorCode = 3002;
            throw new IllegalArgumentException("5-3.");
        }
        if (len < 0) {
            this.errorCode = 3003;
            throw new IllegalArgumentException("5-4.");
        }
        // len 0 skips this check; otherwise the range from inOff must fit inside the array.
        if (len != 0 && (in.length - inOff < len)) {
            this.errorCode = 3004;
            throw new IllegalArgumentException("5-5.");
        }
    }

    //配置加密解密密钥
    protected void startMode(int workingMode, KeyParameter parameter) {
        //模式出错
        if (workingMode != ENCRYPT_MODE && workingMode != DECRYPT_MODE) {
            // Nothing is changed until all three checks pass, so a rejected call keeps the
            // previous mode and buffered data.
            this.errorCode = 2000;
            throw new IllegalArgumentException("1-2.");
        }
        //密钥为空
        if (parameter == null) {
            this.errorCode = 2001;
            throw new IllegalArgumentException("1-3.");
        }
        //密钥参数有误
        if (!(parameter instanceof SecretKeyParameter)) {
            this.errorCode = 2002;
            throw new IllegalArgumentException("1-3.");
        }
        //重置缓存状态
        this.dataProcessed = false;
        this.bufOff = 0;
        this.workingMode = workingMode;
        // The engine gets the same mode constant and key only after the buffer has been cleared.
        this.engine.init(workingMode, parameter);
    }

    //获取初始化向量的byte数组
    protected static byte[] getIvBytes(CipherParameters cipherParameters, int iLen) {
        //初始化向量长度太短
        if (iLen <= 0) {
            // A length of zero or less is rejected without an error code, since this static method
            // has no instance to store it in.
            throw new IllegalArgumentException("1-4.");
        }
        byte[] result;
        //未提供初始化向量时生成一个
        if (cipherParameters == null) {
            // Without parameters the bytes come from a new StreamCipher's generate call for the
            // requested length.
            StreamCipher streamCipher = new StreamCipher();
            result = streamCipher.generate(iLen);
        } else {
            if (cipherParameters instanceof ByteSequence) {
                result = ((ByteSequence) cipherParameters).getBytes();
                // Supplied bytes must be exactly iLen long; the message carries the expected
                // length.
                if (result.length != iLen) {
                    throw new IllegalArgumentException("1-6." + iLen + ".");
                }
            } else {
                throw new IllegalArgumentException("1-5.");
            }
        }
        return result;
    }

    //完成解密结束的工作,包括解填充和重置状态
    private int decryptFinal(
            byte[] in,
            int inOff,
            int len,
            byte[] out,
            int outOff) throws Throwable {
        //保存解密的数据
        int pos = outOff;
        // Buffered plus new bytes must make whole blocks, e.g. with blockSize 16, 32 is accepted
        // and 20 is rejected with code 10001.
        if ((bufOff + len) % blockSize != 0) {
            this.errorCode = 10001;
            throw new IllegalArgumentException("1.");
        }
        if (bufOff + len != 0) {
            int p = 0;
            // Each full block is decrypted but copied to out only while input remains, so the last
            // block stays in outBuf for unpadding; a block already held in inBuf is decrypted
            // first without reading input.
            while (true) {
                while (bufOff < blockSize && p < len) {
                    inBuf[bufOff++] = in[inOff + p++];
                }
                if (bufOff == blockSize) {
                    decryptBlock();
                    bufOff = 0;
                    if (p < len) {
                        for (int i = 0; i < blockSize; i++) {
                            // Each write is bounds-checked because the room in out was not checked
                            // up front.
                            if (pos >= out.length) {
                                this.errorCode = 10002;
                                throw new IllegalArgumentException("2.");
                            }
                            out[pos++] = outBuf[i];
                        }
                        continue;
                    }
                }
                break;
            }
        }
        int outLen;
        if (this.padding != null) {
            // Only the first unpaddedLength bytes of the last decrypted block are copied.
            outLen = padding.unpaddedLength(outBuf);
        } else {
            outLen = outBuf.length;
        }
        for (int i = 0; i < outLen; i++) {
            if (pos >= out.length) {
                this.errorCode = 10003;
                throw new IllegalArgumentException("2.");
            }
            out[pos++] = outBuf[i];
        }
        // Clears the buffer and dataProcessed so a new message can follow; the mode and engine setup
        // are kept.
        reset();
        return (pos - outOff);
    }

    //处理输入数据中的一段,返回凑满的数据块的运算结果
    public byte[] processBytes(byte[] in, int inOff, int len) throws Throwable {
        // Only the input range is checked, because the output array is created here from bufOff +
        // len.
        checkInputArgs(in, inOff, len);
        if (len == 0) {
            return new byte[0];
        }
        byte[] out;
        int outLen = bufOff + len;
        if (outLen < blockSize) {
            bufferInput(in, inOff, len);
            return new byte[0];
        }
        // Sized to whole blocks; the copy trims a last block held back in decrypt mode with
        // padding.
        out = new byte[(outLen / blockSize) * blockSize];
        return java.util.Arrays.copyOf(out, processBytes(in, inOff, len, out, 0));
    }

    //加密或解密来自最后一个输入的数据或者是最后一个输入数据加上目前在填充缓存器中持有的
    public byte[] doFinal(byte[] in, int inOff, int len) throws Throwable {
        // The checked range means an empty array fails here; len 0 on a non-empty array finishes
        // the buffered bytes alone.
        checkInputArgs(in, inOff, len);
        byte[] out;
        //输出数据最多可以有的块的个数
        int total = bufOff + len;
        int outBlockCount = total / blockSize + 1;
        int resultLen = 0;
        //最终明文(密文)的大小
        if (this.workingMode == ENCRYPT_MODE) {
            if (total == 0 && !dataProcessed) {
                return new byte[0];
            }
            //保存明文(密文)结果
            out = new byte[outBlockCount * blockSize];
            resultLen = encryptFinal(in, inOff, len, out, 0);
        } else {
            //没有待解密的数据
            if (total == 0) {
                return new byte[0];
            }
            //保存明文(密文)结果
            out = new byte[outBlockCount * blockSize];
            resultLen = decryptFinal(in, inOff, len, out, 0);
        }
        //截取有效数据
        byte[] result = new byte[resultLen];
        for (int i = 0; i < result.length; i++)
            result[i] = out[i];
        return result;
    }

    /**
     * Hook run first by reset, before the buffer and dataProcessed are cleared; it does nothing
     * here.
     */
    protected void onReset() {

    }

    //加密或解密来自最后一个输入的数据或者是最后一个输入数据加上目前在填充缓存器中持有的
    public int doFinal(byte[] out, int outOff) throws Throwable {
        //检查输出
        if (out == null) {
            // Output checks use codes 8000 to 8002; only buffered data is finished, so no input
            // array is involved.
            this.errorCode = 8000;
            throw new IllegalArgumentException("5-3.");
        }
        if (outOff < 0) {
            this.errorCode = 8001;
            throw new IllegalArgumentException("5-4.");
        }
        if (outOff >= out.length) {
            this.errorCode = 8002;
            throw new IllegalArgumentException("5-5.");
        }
        //加密或解密来自最后一个输入的数据或者是最后一个输入数据加上目前在填充缓存器中持有的
        if (this.workingMode == ENCRYPT_MODE) {
            if (bufOff == 0 && !dataProcessed) {
                return 0;
            }
            return encryptFinal(null, 0, 0, out, outOff);
        } else {
            if (bufOff == 0) {
                return 0;
            }
            return decryptFinal(null, 0, 0, out, outOff);
        }
    }

    /**
     * Shared by both final steps; the mode, engine setup and errorCode are kept.
     */
    private void reset() {
        onReset();
        dataProcessed = false;
        bufOff = 0;
    }

    /**
     * Sets every final field to null or 0, so the engine-based methods here have nothing to work
     * with.
     */
    protected BufferedBlockCipher() {
        engine = null;
        padding = null;
        inBuf = null;
        outBuf = null;
        blockSize = 0;
    }

    //完成加密结束的工作,包括对最后数据块的填充和重置状态
    private int encryptFinal(
            byte[] in,
            int inOff,
            int len,
            byte[] out,
            int outOff) throws Throwable {
        //非填充时传输的值需要和块长度匹配
        if (this.padding == null && (bufOff + len) % blockSize != 0) {
            // Without padding nothing can fill a partial block, so buffered plus new bytes must be
            // whole blocks (code 9000).
            this.errorCode = 9000;
            throw new IllegalArgumentException("1.");
        }
        //明文或密文的缓冲区需要足够容纳数据.注意:填充时数据长度是数据块长度的整数倍再加一个数据块
        if (((bufOff + len) / blockSize + (this.padding != null ? 1 : 0)) * blockSize > out.length - outOff) {
            // E.g. blockSize 16, bufOff 5 and len 20 with padding: 25/16 = 1, plus one padding
            // block, needs 32 bytes from outOff. Both checks fail before inBuf is touched, so a
            // rejected call keeps the buffered data.
            this.errorCode = 9001;
            throw new IllegalArgumentException("2.");
        }
        //保存加密的数据
        int pos = outOff;
        if (in != null && len != 0) {
            int p = 0;
            // Continuing the example: 11 bytes complete the first block, which is encrypted, and
            // the other 9 stay in inBuf with bufOff 9.
            while (p < len) {
                while (bufOff < blockSize && p < len) {
                    inBuf[bufOff++] = in[inOff + p++];
                }
                //缓存满了
                if (bufOff == blockSize) {
                    encryptBlock();
                    for (int i = 0; i < blockSize; i++) {
                        out[pos++] = outBuf[i];
                    }
                    bufOff = 0;
                } else {
                    break;
                }
            }
        }
        // With padding one more block is always written, even when bufOff is 0; without padding
        // bufOff is 0 here, so nothing more is written.
        if (this.padding != null) {
            //数据按照固定的方法填充规则进行填充
            padding.padInPlace(inBuf, bufOff);
            //剩余未加密的进行加密
            encryptBlock();
            //将结果写入到输出缓存
            for (int i = 0; i < blockSize; i++)
                out[pos++] = outBuf[i];
        }
        reset();
        return (pos - outOff);
    }

    //检查输入、输出数据的合法性
    private void checkOutputArgs(byte[] in, int inOff, int len, byte[] out, int outOff) {
        // Input range first (codes 3000 to 3004), then output array and offset (4000 to 4002); the
        // room left in out is checked later.
        checkInputArgs(in, inOff, len);
        if (out == null) {
            this.errorCode = 4000;
            throw new IllegalArgumentException("5-3.");
        }
        if (outOff < 0) {
            this.errorCode = 4001;
            throw new IllegalArgumentException("5-4.");
        }
        if (outOff >= out.length) {
            this.errorCode = 4002;
            throw new IllegalArgumentException("5-5.");
        }
    }

    /**
     * Reads the size from the engine on each call rather than from blockSize.
     */
    public int getBlockSize() {
        return this.engine.getBlockSize();
    }

    /**
     * Writes from index 0 of out.
     */
    public int doFinal(byte[] in, int inOff, int len, byte[] out) throws Throwable {
        return doFinal(in, inOff, len, out, 0);
    }
}
