/**
 * Compares two objects; three int constants name the possible ordering results.
 */
public interface Comparer
{
	static final int	A_First  = 0,
				B_First  = 1,
				Dont_Care= 2;

	int	CompareItems(Object objA, Object objB);
}
