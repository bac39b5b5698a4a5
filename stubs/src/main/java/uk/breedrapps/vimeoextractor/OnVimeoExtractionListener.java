package uk.breedrapps.vimeoextractor;

/** Stand-in (stubs/) for the Vimeo extractor library: the outcome of a lookup. */
public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
