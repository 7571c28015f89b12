package qhs.codec;

public class HeaderContext {
}
