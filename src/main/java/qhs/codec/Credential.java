package qhs.codec;

public class Credential {
}
