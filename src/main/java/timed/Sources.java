/*
 * Gives read access to a source's Header and its Footer.
 */
package timed;

public interface Sources {
    Header getFirst();

    Footer getHeader();
}
