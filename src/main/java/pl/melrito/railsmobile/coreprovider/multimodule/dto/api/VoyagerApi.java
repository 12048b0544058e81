package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

/**
 * Holds no members; the related types are named VoyagerApi$ to group them under it.
 */
public class VoyagerApi {
}
