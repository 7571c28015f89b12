/*
 * An empty interface: a KeyMaterial that adds no members.
 */
package app.codec;

import qhs.api.KeyMaterial;

public interface KeyBlob extends KeyMaterial
{
}
