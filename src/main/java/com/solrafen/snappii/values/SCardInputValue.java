package com.solrafen.snappii.values;

import java.io.Serializable;

public class SCardInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    public static class CreditCard implements Serializable {
        private static final long serialVersionUID = 1L;

        private String number;
        private String expMonth;
        private String expYear;
        private String cvc;
        private String cardholderName;
        private String addressLine1;
        private String addressLine2;
        private String addressCity;
        private String addressState;
        private String addressCountry;
        private String addressZip;
        private String brand;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setExpMonth(String expMonth) {
            this.expMonth = expMonth;
        }

        public void setExpYear(String expYear) {
            this.expYear = expYear;
        }

        public void setCvc(String cvc) {
            this.cvc = cvc;
        }

        public void setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
        }

        public void setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
        }

        public void setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
        }

        public void setAddressCity(String addressCity) {
            this.addressCity = addressCity;
        }

        public void setAddressState(String addressState) {
            this.addressState = addressState;
        }

        public void setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
        }

        public void setAddressZip(String addressZip) {
            this.addressZip = addressZip;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }
    }

    private CreditCard creditCard;

    public SCardInputValue(String controlId) {
        super(controlId);
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
        setEmpty(creditCard == null);
    }
}
