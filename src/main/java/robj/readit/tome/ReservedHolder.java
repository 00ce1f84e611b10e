/*
 * Declares an empty final class with no fields or methods.
 */
package robj.readit.tome;

public final class ReservedHolder 
{
}
