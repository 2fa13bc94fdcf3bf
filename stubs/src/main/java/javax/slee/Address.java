/* Stand-in for the JAIN SLEE 1.1 API type of this name: only the members that this project calls. */
package javax.slee;

import java.io.Serializable;
import java.util.Objects;

public class Address implements Serializable
{
  private final AddressPlan plan;
  private final String address;
  private final AddressPresentation presentation;
  private final AddressScreening screening;
  private final String subAddress;
  private final String name;

  /**
   * Unlike JAIN SLEE, which throws NullPointerException for a null address plan or address string,
   * this stub accepts nulls.
   */
  public Address(AddressPlan plan, String address, AddressPresentation presentation,
                 AddressScreening screening, String subAddress, String name)
  {
    this.plan = plan;
    this.address = address;
    this.presentation = presentation;
    this.screening = screening;
    this.subAddress = subAddress;
    this.name = name;
  }

  public AddressPlan getAddressPlan()
  {
    return plan;
  }

  public String getAddressString()
  {
    return address;
  }

  public AddressPresentation getAddressPresentation()
  {
    return presentation;
  }

  public AddressScreening getAddressScreening()
  {
    return screening;
  }

  public String getSubAddressString()
  {
    return subAddress;
  }

  public String getAddressName()
  {
    return name;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof Address)) return false;
    Address other = (Address) o;
    return plan == other.plan && Objects.equals(address, other.address)
        && presentation == other.presentation && screening == other.screening
        && Objects.equals(subAddress, other.subAddress) && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(plan, address);
  }

  @Override
  public String toString()
  {
    return plan + ":" + address;
  }
}
