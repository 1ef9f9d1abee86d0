package example;

/** The example's service interface. */
public interface Hello {
	String hello(String name);
}
