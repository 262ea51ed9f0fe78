package com.solrafen.snappii.values;

import java.io.Serializable;

public class SAddressInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    public static class Address implements Serializable {
        private static final long serialVersionUID = 1L;

        private String line1;
        private String line2;
        private String city;
        private String state;
        private String country;
        private String zip;

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getZip() {
            return zip;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }

        public boolean isEmpty() {
            return isBlank(line1) && isBlank(line2) && isBlank(city) && isBlank(state) && isBlank(country) && isBlank(zip);
        }

        /**
         * The address on one line, its parts that are not blank joined with ", ".
         */
        public String composeAddressString() {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{line1, line2, city, state, zip, country}) {
                if (!isBlank(part)) {
                    text.append(text.length() > 0 ? ", " : "").append(part.trim());
                }
            }
            return text.toString();
        }

        private static boolean isBlank(String part) {
            return part == null || part.trim().isEmpty();
        }
    }

    private Address address;

    public SAddressInputValue(String controlId) {
        super(controlId);
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
        setEmpty(address == null);
    }
}
