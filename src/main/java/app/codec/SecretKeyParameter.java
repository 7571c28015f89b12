/*
 * Marker interface for secret-key parameters that adds nothing to KeyParameter.
 */
package app.codec;

import app.codec.api.KeyParameter;

public interface SecretKeyParameter extends KeyParameter
{
}
