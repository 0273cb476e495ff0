/*
 * Lets a type be registered with an encoder and returns the config for chaining.
 */
package app.encoder;

public interface EncoderConfig<T extends EncoderConfig<T>> {

    <U> T registerEncoder(Class<U> type, com.google.firebase.encoders.ObjectEncoder<? super U> encoder);
}
