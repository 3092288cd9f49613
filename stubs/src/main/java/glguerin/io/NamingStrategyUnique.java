// Stand-in for the glguerin toolkit, which no registry serves. The project uses only this class's
// name.
package glguerin.io;

public class NamingStrategyUnique
{
}
